package com.tellaren.i3cam.util;

import java.util.Random;
import java.util.StringTokenizer;

public final class StringUtil {
	
    private static final int NAME = 0;
    private static final int EQUA = 1;
    private static final int VALS = 2;
    private static final int COMA = 4;
    private static final int CAPT = 7;
    
    /**
     * defaultDelim = "@";
     */
    public static final String defaultDelim = "@";

    private static final char[] numbersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();
    private static Random randGen = null;
    private static Object initLock = new Object();
    private static final char[] LT_ENCODE = "&lt;".toCharArray();
    private static final char[] GT_ENCODE = "&gt;".toCharArray();


//====================================================================================================
// 	nchk : 모든 null type check
//====================================================================================================
    
	/**
	 * null check
	 *  
	 * argument :  String
	 * return : boolian
	 * 
	 * is not null check value -> true
	 * is null check value -> false
	 * 
	 * value is not null 이면 true 반환합니다.
	 * .@@StringUtil.nchk(str)
	 * 
	 * @param str
	 * @return boolean
	 */
    public static boolean nchk(String str) {
        // Whitespace-only strings count as present. Only null and "" give false.
        return (str!=null && !str.equals(""));
    }
    

    /**
	 * <pre>
	 * 지정 길이만큼 문자열을 왼쪽에서  잘라낸다. value의 길이가 fieldLength보다 크면 왼쪽에서
	 * 부터 fieldLength 길이만큼 잘라냅니다.
	 * .@@StringUtil.left(value, fieldLength)
	 * </pre>
	 * 
	 * @param value 			자를 문자열
	 * @param fieldLength		자르고자 하는 길이 
	 * @return String.valueOf(value).substring(0, fieldLength)
	 */
    public static String left(int value, int fieldLength) {
        // Numeric overloads format with String.valueOf first. For example, left(12345, 3) gives
        // "123".
        return left(value, fieldLength, null);
    }
    
    /**
     * 지정 길이만큼 문자열을 왼쪽에서  잘라낸다. 
     * 
     * value의 길이가 fieldLength보다 크면 왼쪽에서
     * 부터 fieldLength 길이만큼 잘라냅니다.
     * .@@StringUtil.left(value, fieldLength, fillerChar)
     * 
     * 
     * :param value int: 자를 문자열
     * :param fieldLength int: 자르고자 하는 길이
     * :param fillerChar String:
     *        채워야할 문자열이 fieldLength길이보다 작을 경우 fillerChar 채운다. 없을시 null
     * 
     * :return String: 처리된 문자열
     */
    public static String left(int value, int fieldLength, String fillerChar) {
        return left(String.valueOf(value), fieldLength, fillerChar);
    }

    
    public static String left(long value, int fieldLength) {
        return left(value, fieldLength, null);
    }
    public static String left(long value, int fieldLength, String fillerChar) {
        return left(String.valueOf(value), fieldLength, fillerChar);
    }

    
    public static String left(float value, int fieldLength) {
        return left(value, fieldLength, null);
    }
    public static String left(float value, int fieldLength, String fillerChar) {
        return left(String.valueOf(value), fieldLength, fillerChar);
    }

    
    public static String left(double value, int fieldLength) {
        return left(value, fieldLength, null);
    }
    public static String left(double value, int fieldLength, String fillerChar) {
        return left(String.valueOf(value), fieldLength, fillerChar);
    }

    
    public static String left(Object value, int fieldLength) {
        return left(value, fieldLength, null);
    }
    public static String left(Object value, int fieldLength, String fillerChar) {
        // null becomes "". With a filler, fieldLength copies of it are appended before cutting.
        // For example, left("ab", 5, "0") gives "ab000".
        String s = value == null ? "" : String.valueOf(value);
        if (fillerChar != null) {
            return left(s + createString(fillerChar, fieldLength), fieldLength);
        }
        return (s.length() > fieldLength ? s.substring(0, fieldLength) : s);
    }

    
    
    /**
     * <pre>
     * 지정 길이만큼 문자열을 오른쪽에서  잘라낸다. 
     * value의 길이가 fieldLength보다 크면 오른쪽에서 부터 fieldLength 길이만큼 잘라냅니다.
     * .@@StringUtil.right(value, fieldLength, fillerChar)
     * </pre>
     * 
     * @param value String
     * @param fieldLength int
     * @param fillerChar String
     * @return String.valueOf(value).substring(s.length() - fieldLength, s.length());
     */
    public static String right(int value, int fieldLength) {
        return right(value, fieldLength, null);
    }
    public static String right(int value, int fieldLength, String fillerChar) {
        return right(String.valueOf(value), fieldLength, fillerChar);
    }

    
    public static String right(long value, int fieldLength) {
        return right(value, fieldLength, null);
    }
    public static String right(long value, int fieldLength, String fillerChar) {
        return right(String.valueOf(value), fieldLength, fillerChar);
    }
    
    
    public static String right(float value, int fieldLength) {
        return right(value, fieldLength, null);
    }
    public static String right(float value, int fieldLength, String fillerChar) {
        return right(String.valueOf(value), fieldLength, fillerChar);
    }
    
    
    public static String right(double value, int fieldLength) {
        return right(value, fieldLength, null);
    }
    public static String right(double value, int fieldLength, String fillerChar) {
        return right(String.valueOf(value), fieldLength, fillerChar);
    }
    
    
    public static String right(Object value, int fieldLength) {
        return right(value, fieldLength, null);
    }
    public static String right(Object value, int fieldLength, String fillerChar) {
        String s = value == null ? "" : String.valueOf(value);
        if (fillerChar != null) {
            // The filler goes in front. For example, right("7", 3, "0") gives "007".
            return right(createString(fillerChar, fieldLength) + s, fieldLength);
        }
        return (s.length() > fieldLength ? s.substring(s.length() - fieldLength, s.length()) : s);
    }
    /**
     * A String argument selects this overload rather than right(Object, int). Null gives "".
     */
    public static String right(String s, int len) {
        if (s == null) {
            return "";
        }
        int strLen;
        return ((strLen = s.length()) <= len ? s : s.substring(strLen - len, strLen));
    }
    
    /**
     *  문자열을  n의 최대 길이로  말줄임 한다.<br>  <br>
     * 아래는 StringUtil.truncateNicely() method의 argument 형식입니다.<br>
     *  :param s String: 처리할 문자열<br>
     *  :param int n: 말줄임할  최대 길이<br>
     *  :return String: 처리할 문자열<br>
     *  :작성 또는 사용 방법: truncateNicely("abcdefghijklmnopqrstuvwxyz", 15)
     */
    public static String truncateNicely(String s, int n) {
        // With n of 3 or less, s is ignored and n dots are returned. For example, n = 2 gives
        // "..".
        if (n <= 3) {
            StringBuffer buf = new StringBuffer(n);
            for (int i = 0; i < n; i++) {
                buf.append(".");
            }
            return buf.toString();
        }
        n -= 3;
        StringBuffer buf = new StringBuffer();
        // Whole whitespace-separated tokens are kept while they fit in n - 3, joined by single
        // spaces. "..." is added only when one does not fit. If every token fits, no dots are
        // added and runs of whitespace shrink to one space.
        for (StringTokenizer st = new StringTokenizer(s); st.hasMoreTokens();) {
            String tok = st.nextToken();
            int lenBuf = buf.length();
            // The +1 counts the separating space, which the first token does not have. So with
            // n = 10, a single token of 7 characters is kept whole.
            if (tok.length() + lenBuf + (lenBuf > 0 ? 1 : 0) > n) {
            	if (buf.length() == 0) {
                	// A first token that is too long is cut hard. For example,
                	// truncateNicely("abcdefghijklmnopqrstuvwxyz", 15) gives "abcdefghijkl...".
                	buf.append(s.substring(0, n));
                }
            	buf.append("...");
                break;
            } else if (lenBuf == 0) {
                buf.append(tok);
            } else {
                buf.append(" ").append(tok);
            }
        }
        return buf.toString();
    }
    
    
    /**
     * <pre>
     * 문자열을 찾아서 지정된 문자열로 치환한다.
     * .@@StringUtil.replace(src_, fnd, rep)사용 예 replace(" Lee   is a boy  ", " ", "") 이면 "Leeisaboy" 리턴
     * </pre>
     * @param src_ Object 원본 문자열
     * @param fnd Object 찾을  문자열
     * @param rep Object 치환할 문자열
     * @return String 처리된 문자열
     */
    public static final String replace(Object src_, Object fnd, Object rep) 
    {
        // Only src is checked. A null fnd or rep becomes the text "null" through String.valueOf.
        if (src_ == null) return null;
        
        String src  = String.valueOf(src_);
        String find = String.valueOf(fnd);
        String repl = String.valueOf(rep);
        
        int sIndex, eIndex;
        
        sIndex = src.indexOf(find, 0);
        
        if (sIndex >= 0) {
            char[] src1 = src .toCharArray();
            char[] rep1 = repl.toCharArray();
            
            int findByteSize = find.length(); // 찾을 문자열의 길이
            
            StringBuffer retBuff = new StringBuffer(src1.length);
            
            retBuff.append(src1, 0, sIndex).append(rep1);
            
            eIndex = sIndex + findByteSize;
            sIndex = eIndex;
            // Matches are taken left to right without overlap. For example, replace("aaa", "aa",
            // "b") gives "ba". An empty find puts rep once at the front: replace("abc", "", "X")
            // gives "Xabc".
            while ((sIndex = src.indexOf(find, sIndex)) > 0) {

                
                retBuff.append(src1, eIndex, sIndex - eIndex).append(rep1);
                eIndex = sIndex + findByteSize;
                sIndex = eIndex;   
            }
            
            return retBuff.append(src1, eIndex, src1.length - eIndex).toString();
        } else {
            return src;
        }
    } 

    /**
     *  <pre>
     * 대.소문자를 가리지않고  모두 찾아 치환한다.
     * 원본과 찾을 문자열을 소문자로 변환하여 위치를 찾고, 원본 문자열에서 치환한다.
     * .@@StringUtil.replaceIgnoreCase(src_, fnd, rep)
     * </pre>
     *  :param src_ Object: 원본 문자열
     *  :param fnd Object: 찾을  문자열
     *  :param rep Object: 치환할 문자열
     *  :return String: 처리된 문자열
     */
    public static final String replaceIgnoreCase(Object src_, Object fnd, Object rep) {
        String src  = String.valueOf(src_);
        String find = String.valueOf(fnd);
        String repl = String.valueOf(rep);
        
        if (src_ == null) return null;
        
        // Positions are found in lowercased copies and cut from the original, so the text outside
        // the matches keeps its case. For example, replaceIgnoreCase("Cat cAT", "cat", "dog")
        // gives "dog dog".
        String lSrc  = src.toLowerCase();
        String lFind = find.toLowerCase();
        
        int sIndex, eIndex;
        
        // lower 처리할 때 문자의 위치가 틀어질 수 있음..
        if((sIndex = lSrc.indexOf(lFind, 0)) >= 0){
            char[] src1 = src  .toCharArray();
            char[] rep1 = repl .toCharArray();

            int findByteSize = find.length();

            StringBuffer retBuff = new StringBuffer(src1.length);

            retBuff.append(src1, 0, sIndex).append(rep1);
            
            eIndex = sIndex + findByteSize;
            sIndex = eIndex;
            
            while ((sIndex = lSrc.indexOf(lFind, sIndex)) > 0) {
                retBuff.append(src1, eIndex, sIndex - eIndex).append(rep1);
                eIndex = sIndex + findByteSize;
                sIndex = eIndex;   
            }

            return retBuff.append(src1, eIndex, src1.length - eIndex).toString();
        }else {
            return src;
        }
    } 
    
    
    /**
     *  지정된 문자열 개수만큼 만든다. <pre>
     * createString문자열을 몇번 반복할 것인지 정해서 다시 문자열로 생성할 때 사용합니다.
     * .@@StringUtil.createString(char cChar, int iCount)
     * </pre>
     *  :param char cChar: 반복할 문자열
     *  :param iCount int: 반복할 횟수
     *  :return String: 처리된 문자열
     */
    public static String createString(char cChar, int iCount) {
        // A negative iCount throws NegativeArraySizeException. Zero gives "".
        char[] c = new char[iCount];
        for(int i=0;i<iCount;i++){
            c[i] = cChar;
        }
        return new String(c);
    }
    
    public static String createString(String cChar, int iCount) {
        // A negative iCount throws here too. A null cChar is appended as "null".
        StringBuffer buff = new StringBuffer(iCount);
        for(int i = 0;i < iCount;i++){
            buff.append(cChar);
        }
        return buff.toString();
    }


    /**
     * <pre>
     * 왼쪽 문자 제거
     * 
     * LVal에 있는 문자열 중 왼쪽에 RVal문자를 반복하는 문자를 TRIM으로 제거하기 위해 제작
     * 예) leftTrim("----aaa------", "-") => aaa------
     * 
     * .@@StringUtil.leftTrim(src, trim)
     * </pre>
     *  :param src String: 처리할 문자열
     *  :param trim String: 제거할 문자열
     *  :return String 처리된 문자열
     */
    public static String leftTrim(String src, String trim){
        // Drops the whole trim per call while src starts with it, and recursion depth equals the
        // number of repeats removed. An empty trim removes nothing.
        if( src == null || src.length() <= 0 ) return src;
        else return trim.length() > 0 && src.startsWith(trim)?leftTrim(src.substring(trim.length(), src.length()),trim ):src;
    }

    /**
     * The overload follows the static type, so a String passed as Object is checked only for null,
     * and "" gives true.
     */
    public static boolean nchk(Object objVal) {
		return objVal != null;
	}
    
    
}
