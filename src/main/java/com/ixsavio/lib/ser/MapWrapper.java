/*
 * Converts object graphs into nested maps, lists and sets and back again, using reflection over
 * instance fields. toMap walks an object through convertToMap, convertMap and convertCollection.
 * All three share one IdentityHashMap context that records each visited object, so a second reach
 * of that object is either returned from the context or rejected with an IOException, depending on
 * write_id. fromMap goes the other way through deserialize, which instantiates the target class,
 * matches map keys to fields along the superclass chain, and fits values with coerceToType and
 * coerceScalar. The MapRef, ListRef and SetRef containers print themselves through describe, which
 * marks repeated references instead of expanding them again.
 */
package com.ixsavio.lib.ser;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 *
 * This class converts an Object into a Map and a Map to an Object. 
 * nested objects, arrays and collections are all converted. 
 * Static and transient fields are skipped.
 *
 * When the type is requested, the `-_` attribute stores the class name of the converted object in the Map.
 *
**/


public abstract class MapWrapper {

    // describes a converted structure, repeated references are printed as Type@hash
    static String describe(Object obj) { 
    	// A fresh IdentityHashMap per call means repeats are tracked only within one description,
    	// and two equal but distinct objects are both printed in full.
    	StringBuilder sb = new StringBuilder();
	    describeInto(obj, new IdentityHashMap(), sb);
	    return sb.toString();
    }
    
    /**
     * Appends value to sb and recurses into MapRef, ListRef and SetRef contents. On a second
     * encounter of a recorded object, only its class simple name and identity hash are written
     * inside the brackets.
     */
    private static void describeInto(Object value, Map context, StringBuilder sb) {
        if(value == null) {
            sb.append(value);
            return;
        }
        String reference = null;
        int identityHash = System.identityHashCode(value);
        Object visited;
        if ((visited = context.get(value)) != null) { // value's already been visited once
            reference = visited.getClass().getSimpleName() + '@' + Integer.toHexString(identityHash);
        }
        // Simple values are never recorded, so a repeated string or number is printed in full each
        // time rather than as a reference.
        if (!SerializationHelper.isSimpleType(value.getClass())) {
            context.put(value, value);
        }

        int start = sb.length();
	    if (value instanceof MapRef) {
	    	sb.append('{');
	    	if (reference == null) {
	    		Map map = (Map) value;
	    		for (Object keyItem : map.keySet()) {
	    			sb.append(keyItem).append('=');
	    			describeInto(map.get(keyItem), context, sb);
	    			sb.append(',').append(' ');
	    		}
	    		// Removes the trailing comma and space only when at least one entry was written.
	    		// An empty map leaves "{" at length start+1 and ends as "{}", while one entry a=1
	    		// gives "{a=1, " at start+7, which is trimmed to "{a=1" before the brace is
	    		// closed.
	    		if (sb.length() > start + 2) {
	    			sb.setLength(sb.length() - 2);
	    		}
	    	} else {
	    		sb.append(reference);
	    	}
	        sb.append('}');
	        
	    } else if (value instanceof ListRef || value instanceof SetRef) {
	    	sb.append('[');
	        if (reference == null) {
	        	Collection list = (Collection) value;
	        	for (Object item: list) {
		    	   describeInto(item, context, sb);
		    	   sb.append(',').append(' ');
		    	}
	        	if (sb.length() > start + 2) {
		            sb.setLength(sb.length() - 2);
	        	}
	        } else {
		        sb.append(reference);
	        }	        
	        sb.append(']');
	        
	    } else {
	    	if (reference == null) {
	    		sb.append(value);
	    	} else {
	    		sb.append(reference);
	    	}
	    }
    }
    
   // Map wrapper
	
    public static Map toMap(Object value) {
		// Both flags are false, so no "-_" class names are written, and any object reached twice,
		// even without a cycle, makes rejectReference throw an IOException.
		return (Map) convertToMap(value, new IdentityHashMap(), false, false);
    }  
    
    /**
     * The whole body is wrapped so that checked IOExceptions from nested calls leave through
     * sneakyThrow, although the method declares none.
     */
    private static Object convertToMap(Object value, Map context, boolean write_id, boolean write_type) {
      try {
		if (value == null) {
			return null;
		} 
	    Object key = value; // the context is keyed by identity
	    if (context.get(key) != null) { // value's already been visited once
	    	if (write_id) {
	    		return context.get(key);
	    	} else {
	    		rejectReference(context.get(key));
	    	}
	    }
	    Map result = new MapRef();
	    Object listValue;
	    // SerializationHelper.toList decides whether the value is handled as a map or a
	    // collection; only when it is neither is the value treated as an object with fields.
	    if ((listValue = SerializationHelper.toList(value)) instanceof Map) {
	    	return convertMap((Map)listValue, context, write_id, write_type);
	    } else if (listValue instanceof Collection) {
	    	return convertCollection((Collection)listValue, context, write_id, write_type);
	    }
	    value = listValue;
	    // Registered before the fields are walked, so a field leading back to this object is found
	    // in the context instead of recursing without end.
	    context.put(key, value);    // put value for recursive call

	    Class clazz = value.getClass();
	    
	    // The class name recorded is that of the value returned by toList, which may differ from
	    // the object passed in.
	    if (write_type) {
            result.put("-_", clazz.getName());
	    }
	    	    
	    List<Field> fields = new ArrayList<Field>();
	    SerializationHelper.collectFields(clazz, fields);
	    for (Field field: fields) {
	    	int modifiers = field.getModifiers();
	    	// Static and transient fields are left out; a null field is still written, as a null
	    	// entry under its name.
	    	if ((modifiers & Modifier.STATIC) == 0 && (modifiers & Modifier.TRANSIENT) == 0) { 
	    		try {
		    		field.setAccessible(true);
		    		Class fieldClass = field.getType();
		    		String fieldName = field.getName();
		            Object attrValue = field.get(value);			    
	    			if (attrValue != null) {
	    				// Simple field types are stored as they are, except that Map and
	    				// Collection values are rebuilt so that objects inside them are converted
	    				// too. Arrays of other types become a ListRef of converted elements, and
	    				// any other object becomes a nested map.
	    				if (isSimpleType(fieldClass)) {
		    				if (attrValue instanceof Map) {
	           					attrValue = convertMap((Map) attrValue, context, write_id, write_type);
			    			} else if (attrValue instanceof Collection) {
	           					attrValue = convertCollection((Collection) attrValue, context, write_id, write_type);
			    			}
	    				} else if(fieldClass.isArray()) {
	    					List list = new ListRef();
	   	    				int size = Array.getLength(attrValue);
	   	    				for (int i = 0; i < size; i++) {
	   	    					list.add(convertToMap(Array.get(attrValue, i), context, write_id, write_type));
	   	    				}
	   	    				attrValue = list;
	    				} else {
		    				attrValue = convertToMap(attrValue, context, write_id, write_type);
	    				}
	    			}
		            result.put(fieldName, attrValue);
		    	} catch (IOException e) {
		    		throw e;
	    		} catch (Exception e) {
	    			throw new IOException("MapWrapper : Convert to Map failed"); 
	    		}
	    	}
	    }
	  return result;
      } catch (Throwable t) {
        throw sneakyThrow(t); // IOException is passed on undeclared
      }
    }
    
    /**
     * Copies coll into a SetRef when it is a Set and into a ListRef otherwise. The copy is
     * registered first, so a collection that contains itself is caught by the context check on the
     * nested call.
     */
    private static Collection convertCollection(Collection coll, Map context, boolean write_id, boolean write_type) throws IOException {
	    Object key = coll;
	    if (context.get(key) != null) { // coll's already been visited once
	    	if (write_id) {  
	    		return (Collection) context.get(key);
	    	} else {
	    		rejectReference(context.get(key));
	    	}
	    }
	    Collection list = (coll instanceof Set) ? new SetRef() : new ListRef();
	    context.put(key, list);		  // put list for recursive call
    	for (Object item: coll) {
    		// Nulls and simple items are copied as they are, with nested collections converted
    		// recursively; any other item becomes a map through convertToMap.
    		if (item == null || isSimpleType(item.getClass())) {
        		if (item instanceof Collection) {
        			item = convertCollection((Collection) item, context, write_id, write_type);
        		}
        		list.add(item);
    		} else {
	    		list.add(convertToMap(item, context, write_id, write_type));
    		}
    	}
	    return list;
    }
    
    /**
     * Copies a map attribute into a MapRef; keys must be non-null Strings, and the first key of
     * any other kind stops the conversion with an IOException.
     */
    private static Map convertMap(Map map, Map context, boolean write_id, boolean write_type) throws IOException {
	    Object key = map;
	    if (context.get(key) != null) { // map's already been visited once
	    	if (write_id) {
	    		return (Map) context.get(key);
	    	} else {
	    		rejectReference(context.get(key));
	    	} 
	    }
	    Map result = new MapRef();
	    context.put(key, result); 
	    for (Object keyObj: map.keySet()) {
			if (keyObj == null || !(keyObj instanceof String)) {
	    		throw new IOException("MapWrapper failed : only non null String keys are supported in Map attributes");
			} 
			Object attrValue = map.get(keyObj);
			// Entries with null values are dropped, so the copy can have fewer keys than the
			// source.
			if (attrValue != null) {
				if (isSimpleType(attrValue.getClass())) {
			        result.put(keyObj, attrValue);
				} else {
					result.put(keyObj, convertToMap(attrValue, context, write_id, write_type));
				}
			}
		}
    	return result;
    }

	/**
	 * Always throws; the message includes the recorded object, and its class when it is non-null.
	 */
	private static void rejectReference(Object refObject) throws IOException {
		throw new IOException("MapWrapper failed : reference not accepted for object "+refObject+ ((refObject != null) ? (" of "+refObject.getClass()) : ""));  
	}

    // Object wrapper
    
    private static Object instantiate(Class<?> clazz) throws IOException {
    	// Map targets get a MapRef, Set targets a SetRef and other Collection targets a ListRef,
    	// so interface field types still receive a concrete container. Any other class needs a
    	// no-argument constructor, which may be private because it is made accessible.
    	Object result;
		try {
			if (Map.class.isAssignableFrom(clazz)) {
				result = new MapRef();
			} else if (Set.class.isAssignableFrom(clazz)) {
				result = new SetRef();
			} else if (Collection.class.isAssignableFrom(clazz)) {
				result = new ListRef();
			} else { // basic Object.
				Constructor defaultContructor = clazz.getDeclaredConstructor();
				defaultContructor.setAccessible(true);
				result = defaultContructor.newInstance();
			}
		} catch (Exception e) {
			// Any failure, including an exception thrown by the constructor itself, is reported
			// with this same message.
			throw new IOException("MapWrapper : Default constructor is required for "+clazz);
		}
    	return result;
    }

    /**
     * Returns null for a null map; the shared context lets deserialize return one instance for a
     * map object met twice.
     */
    public static Object fromMap(Map map, Class<?> clazz) throws IOException {
    	Object result = null;
    	if (map != null) {
    		try {
    			result = deserialize(map, clazz, new IdentityHashMap());
    		} catch (Throwable e) {
    			throw new IOException(e); // wrap any failure as IOException
    		}
    	}
    	return result;
    }
    
	/**
	 * A List becomes an array of type's component type; an array is rebuilt only for a simple
	 * component type; a non-array target goes to coerceScalar; a List for a non-array type is
	 * returned unchanged. The result is null when obj is null.
	 */
	private static Object coerceToType(Object obj, Class type) {
		
		Object result = null;
		
		if (obj != null) {
			if (obj instanceof List) {
				if (type.isArray()) {
					Class subType = type.getComponentType();
					List list = (List) obj;
					int size = list.size();
					Object[] items = list.toArray();
					if (size == 0) {
						result = Array.newInstance(subType, 0);
					} else {
						Object[] tmp = new Object[size];
						Object elem;
						for (int i = 0; i < size; i++) {
							if ((elem = coerceScalar(items[i], subType)) != null) {
								tmp[i] = elem;
							}
						}				
						// Primitive arrays are created per type because Array.set unboxes each
						// wrapper into its slot. Elements that coerceScalar turned into null leave
						// the slot at 0 or false, so the list [1.0, null, 3.6] for int[] gives {1,
						// 0, 4}.
						if (subType.isPrimitive()) {
							if (byte.class.equals(subType)) {
								result = new byte[size];
							} else if (char.class.equals(subType)) {
								result = new char[size];
							} else if (short.class.equals(subType)) {
								result = new short[size];
							} else if (int.class.equals(subType)) {
								result = new int[size];
							} else if (long.class.equals(subType)) {
								result = new long[size];
							} else if (float.class.equals(subType)) {
								result = new float[size];
							} else if (double.class.equals(subType)) {
								result = new double[size];
							} else if (boolean.class.equals(subType)) {
								result = new boolean[size];
							}
							for (int i = 0; i < size; i++) {
								if (tmp[i] != null) {
									Array.set(result, i, tmp[i]); // auto boxing and unboxing
								}
							}	
						} else {
							result = Array.newInstance(subType, size);
							// arraycopy stores each Object into the typed array, checking every
							// element against the component type.
							System.arraycopy(tmp, 0, result, 0, size); // cast done implicitly
						}
					}
				} else {
					result = obj;
				}
			} else {
				if (type.isArray()) {
					if (obj.getClass().isArray()) {
						int size = Array.getLength(obj);
						Class subType = type.getComponentType();
						if (SerializationHelper.isSimpleType(subType)) {
							result = Array.newInstance(subType, size);
							for (int i = 0; i < size; i++) {
								Object item = Array.get(obj, i);
								if (item != null) {
									try {
										// String elements are parsed as doubles first, so "2.5"
										// for an int[] becomes 2; an element that fails parsing or
										// setting is skipped and keeps the default value.
										if (item instanceof String) {
											item = Double.parseDouble((String) item);
										}
										Array.set(result, i, coerceScalar(item, subType));
									} catch (Throwable t) {
									}
								}
							}
						} else {
							result = obj;
						}
					} else {
						result = obj;
					}
				} else {
					result = coerceScalar(obj, type);
				}
			}
		}
		return result;
	}
    
	/**
	 * Only Double numbers are converted: byte, short and int targets round with Math.rint (2.5
	 * gives 2, 3.5 gives 4), and long targets with Math.round (2.5 gives 3). Any other Number, or
	 * a Double for a non-numeric target, yields null.
	 */
	private static Object coerceScalar(Object item, Class clazz) {
		Object result = null;
		if (item != null) {
			if (item instanceof Number) {
				if (item instanceof Double) {
					Double d = (Double) item;
					if (byte.class.equals(clazz) || Byte.class.equals(clazz)) {
						result = (byte) Math.rint(d);
					} else if (short.class.equals(clazz) || Short.class.equals(clazz)) {
						result = (short) Math.rint(d);
					} else if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
						result = (int) Math.rint(d);
					} else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
						result = Math.round(d);
					} else if (float.class.equals(clazz) || Float.class.equals(clazz)) {
						result = d.floatValue();
					} else if (double.class.equals(clazz) || Double.class.equals(clazz)) {
						result = d;
					}
				}
			} else if (item instanceof String) {
				// Strings pass through unchanged, except for char targets, which take the first
				// character.
				result = item;
				if (char.class.equals(clazz) || Character.class.equals(clazz)) {
					result = ((String) item).charAt(0);
				}
			} else if (item instanceof Boolean || item instanceof Character) {
				result = item;
			}
		}
		return result;
	}
		  			
    /**
     * Rebuilds an instance of clazz from value: a List becomes an array of the component type, a
     * Map becomes a new object whose fields are filled from its entries, and any other value is
     * returned as it is.
     */
    private static Object deserialize(Object value, Class clazz, Map context) {
      try {
    	Object result = value;
        
		if (value != null) {
		    Object key = value; // the context is keyed by identity
		    Object visited;
		    // Returns the instance already built for this exact map or list, which keeps shared
		    // and cyclic references shared in the result.
		    if ((visited = context.get(key)) != null) { // already been visited once
		    	return visited; 
		    }
		    try {
			    if (clazz.isArray()) {
				    if (!(value instanceof List)) {
		    			throw new IOException("Deserialize failed: expecting Array");
				    }
				    Class subType = clazz.getComponentType();
				    List list = (List) value;
				    int size = list.size();
				    result = Array.newInstance(clazz.getComponentType(), size); 
				    // Registered before the elements, so an element that refers back to this list
				    // receives the same array.
				    context.put(key, result);
					for (int i = 0; i < size; i++) {
						try {
							Object tmp = deserialize(list.get(i), subType, context);
							// an element of the component type (object, date, row) is kept, as is one that no scalar coercion fits
							Object elem = subType.isInstance(tmp) ? tmp : coerceToType(tmp, subType);
							Array.set(result, i, elem != null ? elem : tmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}				    
				} else { 						// not array
			    	if (value instanceof Map) {
						// The new object is registered before its fields are filled, so nested
						// references back to this map resolve to it.
						result = instantiate(clazz);
						context.put(key, result);   // put result for recursive call
					    for (Object entry: ((Map<String, Object>) value).entrySet()) {
					    	String attrName = ((Entry<String, Object>)entry).getKey();
					    	Object attrValue = ((Entry<String, Object>)entry).getValue();
					    	if (attrName != null) {  
								
								Field field = null;
								for (Class c = clazz; field == null && c != null; c = c.getSuperclass()) { // inherited fields too, as toMap writes them
						        try {
						        	field = c.getDeclaredField(attrName);
						        } catch (Throwable t) {
						        }
								}
					        	// Keys with no matching field, and matches to static or transient
					        	// fields, are ignored without error.
					        	if (field != null) {
					        		int modifiers = field.getModifiers();
					        		if ((modifiers & Modifier.STATIC) == 0 && (modifiers & Modifier.TRANSIENT) == 0) {
						        		Class fieldClass = field.getType();
										if (attrValue != null) {
											if (attrValue instanceof Map) {
												attrValue = deserialize(attrValue, fieldClass, context);
											} else if (attrValue instanceof Collection) {
												attrValue = deserialize(attrValue, fieldClass, context);
											} else if (fieldClass.isArray() && !fieldClass.isAssignableFrom(attrValue.getClass())) {
												attrValue = deserialize(SerializationHelper.toList(attrValue), fieldClass, context);
											}
											// A value still of the wrong type is coerced, and the
											// original is kept when coerceToType returns null. For
											// an int field, the Double 3.0 is not assignable,
											// coerceScalar gives the Integer 3, and field.set
											// unboxes it.
											if (!fieldClass.isAssignableFrom(attrValue.getClass())) {
												Object desValue = coerceToType(attrValue, fieldClass);
												if (desValue != null) {
													attrValue = desValue;
												} 
											}
											// Primitive fields are always attempted, so a value
											// that cannot be unboxed makes field.set throw and
											// ends the whole call with an IOException. A
											// non-primitive field given an incompatible value is
											// left unset.
											if (fieldClass.isPrimitive() || fieldClass.isAssignableFrom(attrValue.getClass())) {
												field.setAccessible(true);
												field.set(result, attrValue);
											}
					            		} else if (!fieldClass.isPrimitive()) { // primitives keep their default value
											field.setAccessible(true);
											field.set(result, attrValue);
										}
					        		}   	
					        	}
					    	}
					    }
			    	}
			    }
		    } catch (IOException e) {
		    	throw e;
		    } catch (Throwable t) {
		    	t.printStackTrace();
		    	throw new IOException("MapWrapper : Convert to Object failed : "+t.getMessage()); 
		    }
		}	    
		return result;
      } catch (Throwable t) {
        throw sneakyThrow(t); // IOException is passed on undeclared
      }
    }
    
	/**
	 * Lists the types whose values convertToMap and convertCollection keep rather than turning
	 * into field maps: SerializationHelper's simple types, arrays of String, primitives and their
	 * wrappers, Date and Date[], and every Map or Collection.
	 */
	private static boolean isSimpleType(Class clazz) {
		if (clazz != null && (SerializationHelper.isSimpleType(clazz)   
		  || String[].class.equals(clazz)
		  || boolean[].class.equals(clazz) || byte[].class.equals(clazz) || char[].class.equals(clazz) 
		  || short[].class.equals(clazz) || int[].class.equals(clazz) || long[].class.equals(clazz)
		  || float[].class.equals(clazz) || double[].class.equals(clazz)
		  || Boolean[].class.equals(clazz) || Byte[].class.equals(clazz) || Character[].class.equals(clazz) 
		  || Short[].class.equals(clazz) || Integer[].class.equals(clazz) || Long[].class.equals(clazz)
		  || Float[].class.equals(clazz) || Double[].class.equals(clazz) 
		  
		  || Date.class.equals(clazz) || Date[].class.equals(clazz)
		  
		  || Map.class.isAssignableFrom(clazz)
		  || Collection.class.isAssignableFrom(clazz)
		  || Set.class.isAssignableFrom(clazz))) {
		  return true;
		}
		return false;
	}

	/**
	 * Rethrows any Throwable, checked ones included, without a throws clause, because the cast to
	 * T is erased; the RuntimeException return type only lets callers write throw sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
    
    // Map, List and Set implementations
    
    static class MapRef extends HashMap implements Comparable {
    	/**
    	 * Delegating to describe makes a container reached again through nesting print as
    	 * Type@hash instead of being expanded once more.
    	 */
    	public String toString() {
    		return MapWrapper.describe(this);
    	}
		/**
		 * Every comparison returns 1, ranking this instance after whatever it is compared with.
		 */
		public int compareTo(Object o) {
			return 1;
		}
    } 
    static class ListRef extends ArrayList implements Comparable {
    	public String toString() {
    		return MapWrapper.describe(this);
    	}
		public int compareTo(Object o) {
			return 1;
		}
    }  
    static class SetRef extends LinkedHashSet implements Comparable {
    	public String toString() {
    		return MapWrapper.describe(this);
    	}
		public int compareTo(Object o) {
			return 1;
		}
    } 

}
