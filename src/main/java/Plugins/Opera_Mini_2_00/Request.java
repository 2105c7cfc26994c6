package Plugins.Opera_Mini_2_00;

/**
 * A fetched page: the URL it was referred as and the URL it was fetched as, its content, type
 * and charset, page info (pageInfo[1] is the title) and data, and the view showing it.
 */
public class Request {

    private final String refUrl;
    private final String nextUrl;

    public final ByteArrayStream content = new ByteArrayStream();
    public String mimeType;
    public String charset;
    public Object[] pageInfo;
    public PageData[] pageData;
    /**
     * Every request starts with its own empty view.
     */
    public PageView viewState = new PageView();
    /** Rewrite the cached file even if it exists. */
    public boolean forceWrite;

    public Request(String refUrl, String nextUrl) {
        this.refUrl = refUrl;
        this.nextUrl = nextUrl;
    }

    /**
     * With normalized true the URL comes in the form TextCodec.normalize gives.
     */
    public String getRefUrl(boolean normalized) {
        // The fragment is dropped, so URLs that differ only after '#' compare equal.
        return normalized ? TextCodec.normalize(refUrl, true) : refUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
