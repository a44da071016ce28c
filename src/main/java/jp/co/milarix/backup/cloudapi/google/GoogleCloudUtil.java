/*
 * Splits a string into the pieces between each occurrence of the start marker and the next end
 * marker after it. For example, "a[x]b[y" with "[" and "]" gives x and y, and the last piece runs
 * to the end of the string.
 */
package jp.co.milarix.backup.cloudapi.google;

import java.util.ArrayList;
import java.util.List;

class GoogleCloudUtil {
    public static List<String> getClipString(String str, String src, String end)
    {
        int len, six, eix;
        List<String> ret = new ArrayList<String>();
        
        six = 0;
        eix = 0;
        len = str.length();

        while(six < len && eix < len)
        {
            six = str.indexOf(src, eix);	//startstrが出現する位置
            if(six < 0){
                break;
            }

            eix = str.indexOf(end, six + src.length());
            if(eix < 0){
                eix = str.length();
            }
            ret.add(str.substring(six + src.length(), eix));
        }
        
        return ret;
    }
}
