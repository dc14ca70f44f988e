/*
 * Holds font data as plain fields with no methods, so other code sets and reads each value
 * directly: package-private fields from within the package, public ones from anywhere. Being
 * abstract, it is only instantiated through subclasses, and Serializable lets those be written
 * with Java serialization.
 */
package com.ixsavio.lib.pdf.font;

import java.io.Serializable;
import java.util.Map;

/**
 * 简单的Font数据类
 */
public abstract class ExternalFont implements Serializable {

	static public String TYPE1 = "Type1";
	static public String TRUE_TYPE = "TrueType";
	public String type;
	public short[] charWidths;
	String familyName;
	String fullName;
	String fontName;
	float italicAngle;
	short ascent;
	short descent;
	String notice;
	String uniqueFontId;
	String version;
	String weight;
	short capHeight;
	boolean fixedPitch;
	boolean bold;
	boolean italic;
	boolean regular;
	boolean symbol;
	short flags;
	String fontBBox;
	
	public Map desc; 
	
	short up;
	short ut;
	String encoding;
	public String diff;
	public String file;
	public int originalsize;
	public int size1;
	public int size2;
	boolean noEmbed;
	short missingWidth;
	short stemV;
	
	byte[] zdata;
}
