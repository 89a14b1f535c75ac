package lenovo.lip.bean

/**
 * The device and Lenovo ID parts of a token request's JSON body.
 */
class LCuiAuthBean {
    var device_info: LCuiDeviceInfo? = null
    var lenovo_id_info: LIDInfo? = null

    class LCuiDeviceInfo {
        var mac: String? = null
        var vendor: String? = null
        var device_id: String? = null
    }

    /** ticket is the Lenovo ID login ticket; empty for a guest. */
    class LIDInfo {
        var ticket: String? = null
    }
}
