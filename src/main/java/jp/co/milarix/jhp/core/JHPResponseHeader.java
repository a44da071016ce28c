/*
 * Response header that carries a status and an optional body length. Every constructor goes
 * through the two-argument one, which defaults to OK or SERVER_ERROR and a null length.
 */
package jp.co.milarix.jhp.core;

public class JHPResponseHeader extends JHPHeader {
    public JHPStatus status = JHPStatus.SERVER_ERROR;

    public JHPResponseHeader(JHPStatus status, Long bodyLength) {
        this.status = status;
        this.bodyLength = bodyLength;
    }

    public JHPResponseHeader(JHPStatus status) {
        this(status, null);
    }

    public JHPResponseHeader(Long bodyLength) {
        this(JHPStatus.OK, bodyLength);
    }

    public JHPResponseHeader() {
        this(JHPStatus.SERVER_ERROR, null);
    }
}
