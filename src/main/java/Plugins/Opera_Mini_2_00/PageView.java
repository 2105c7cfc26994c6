package Plugins.Opera_Mini_2_00;

/**
 * A page as it is shown: its content, type and charset, page info and data, and where it is
 * scrolled to and focused.
 */
public class PageView {

    /**
     * Final: new content goes in through write or setBytes on this stream.
     */
    public final ByteArrayStream content = new ByteArrayStream();
    public String mimeType;
    public String charset;
    public Object[] pageInfo;
    public PageData[] pageData;
    public int top;
    public int left;
    public int focus;
    public int cursor;
}
