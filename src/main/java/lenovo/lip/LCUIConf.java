/*
 * Static configuration for the translation client: product id, version tag, realm and flags, plus
 * a computed client type string.
 */
package lenovo.lip;

public class LCUIConf {
    final static String PRODUCT_ID_TRANSLATE = "Android_Translation";
    final static String VERSION = "v20180430";
    static String LCUI_PATH = "./";
    public static String REALM  = "com.lenovo.lcui.translator";
    final static boolean __API_ENV = true;
    /**
     * Concatenates Integer.toHexString of fixed ints in a set order. The pieces are lowercase and
     * unpadded, so their lengths differ, and A is appended twice.
     */
    static String getTranslateClientType() {
        final String C = Integer.toHexString(66);
        final String A = Integer.toHexString(136);
        final String B = Integer.toHexString(57227);
        final String __ = Integer.toHexString(58);
        final String D = Integer.toHexString(114);
        final String AB = Integer.toHexString(95);
        final String _B = Integer.toHexString(142);
        final String _AB = Integer.toHexString(148);
        final String lcuiId = Integer.toHexString(28);
        StringBuilder sb = new StringBuilder();
        sb.append(AB);
        sb.append(__);
        sb.append(C);
        sb.append(A);
        sb.append(_AB);
        sb.append(B);
        sb.append(_B);
        sb.append(Integer.toHexString(103));
        sb.append(lcuiId);
        sb.append(D);
        sb.append(A);
        return sb.toString();
    }

    /**
     * Non-final and package-visible, so code in the package can switch it at runtime.
     */
    static boolean ROW_FLAG = false;
}
