/*
 * Checked exception carrying one of six negative error codes. The constructor turns the code into
 * a fixed message through the private getMessage(int) and passes it to super. toJSONString then
 * renders code and message as a small JSON object, and main prints one such object for
 * COMPUTE_SIGNATURE_ERROR.
 */
package com.telreza.network.crypt;

public class OAuthException extends Exception {

    public final static int VALIDATE_SIGNATURE_ERROR = -40001;// 签名验证错误

    public final static int PARSE_ERROR = -40002;// 解析密文错误

    public final static int COMPUTE_SIGNATURE_ERROR = -40003;// 生成签名错误

    public final static int VALIDATE_CONSUMER_ERROR = -40005;// 校验ConsumerSecret错误

    public final static int ENCRYPT_AES_ERROR = -40006;// aes加密错误

    public final static int TIMESTAMP_ERROR = -40007;// 请求超时

    private static final long serialVersionUID = 754272556726539444L;

    /**
     * %1$s takes the code unquoted and %2$s the message inside quotes, with no escaping of the
     * message text.
     */
    static final String FORMAT = "{\"errcode\":%1$s, \"errmsg\":\"%2$s\"}";
    private int code;

    /**
     * 信息封装
     * @param code
     */
    public OAuthException(int code) {
        super(getMessage(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String toJSONString(){
        // This no-argument getMessage is Throwable's and returns the text given to super. For
        // -40003 the output starts with {"errcode":-40003.
        return String.format(FORMAT,code,getMessage());
    }

    public static void main(String args[]) {
        System.out.println(new OAuthException(COMPUTE_SIGNATURE_ERROR).toJSONString());
    }


    /**
     * Any code not listed, such as -40004, yields null. The exception message is then null, and
     * toJSONString prints the word null inside the quotes.
     */
    private static String getMessage(int code){
        switch (code) {
            case VALIDATE_SIGNATURE_ERROR:
                return "校验签名失败";
            case COMPUTE_SIGNATURE_ERROR:
                return "计算签名失败";
            case PARSE_ERROR:
                return "解析密文失败";
            case VALIDATE_CONSUMER_ERROR:
                return "校验ConsumerSecret失败";
            case ENCRYPT_AES_ERROR:
                return "AES加密失败";
            case TIMESTAMP_ERROR:
                return "超时请求";
            default:
                return null;
        }
    }
}
