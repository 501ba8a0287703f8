/*
 * Turns a mobile number followed by its code into one hex string, shifting each character's code
 * by 100 before converting it.
 */
package com.cybetix.common;

/**
 * 功能：加密手机验证码
 */
public class GetCodeUtil {
    public static String getCode(String mobileNum,String mobileCode ){
        int in;
        String code="";
        int tmp;
        String str;
        String enCode="";
        String key="100";
        str=mobileNum+mobileCode;
        char[] ch=str.toCharArray();
        for(in=0;in<ch.length;in++){
            tmp=ch[in];
            // Characters above 1000 become 63 first; e.g. '1' is 49, plus 100 gives 149, appended
            // as "95", with no separator between characters.
            if(tmp>1000){
                tmp=63;
            }
            tmp=tmp+Integer.parseInt(key);
            code=Integer.toHexString(tmp);
            enCode=enCode+code;
        }
        return enCode;
    }
}
