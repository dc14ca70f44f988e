/*
 * Looks up text in two resource bundles loaded once at class initialization, "ui" for getMessage
 * and "app" for getAppMessage, and fills numbered placeholders. A bundle that fails to load stays
 * null, and a missing bundle or key or any other lookup error returns an empty string instead of
 * throwing.
 */
package unnamed;

import java.util.ResourceBundle;

public final class Messages
{
    private static ResourceBundle appBundle;
    private static ResourceBundle defaultBundle;
    
    static
    {
        try
        {
            appBundle = ResourceBundle.getBundle("app");
        }
        catch (Exception ex)
        {
        }
        try
        {
            defaultBundle = ResourceBundle.getBundle("ui");
        }
        catch (Exception ex)
        {
        }
    }

    public static String getMessage(String a_key, String ... a_variables)
    {
        return formatMessage(a_key, defaultBundle, a_variables );
    }
    
    public static String getAppMessage(String a_key, String ... a_variables)
    {
        return formatMessage(a_key, appBundle, a_variables);
    }
    
    private static String formatMessage(String a_key, ResourceBundle bundle, String ... a_variables)
    {
        try
        {
            if (bundle != null)
            {
                String s = bundle.getString(a_key);
                if(s != null)
                {
                    // "%1 of %2" with ("3","5") gives "3 of 5"; with ten or more values, replacing
                    // %1 first also rewrites the start of %10. A null value throws inside replace,
                    // so the method returns an empty string.
                    int k = 1;
                    
                    // replaces %1, %2, ... with the given values
                    for(String value: a_variables)
                        s = s.replace("%" + k++, value);
                    
                    return s;
                }
            }
        }
        catch (Exception e)
        {
        }
        
        return "";
    }
}
