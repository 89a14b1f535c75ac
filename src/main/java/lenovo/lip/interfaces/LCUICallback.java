package lenovo.lip.interfaces;

/**
 * The answer to a CUI token request.
 */
public interface LCUICallback {

    void succeed(String cuiToken, boolean isGuest);

    void failed(String msg);
}
