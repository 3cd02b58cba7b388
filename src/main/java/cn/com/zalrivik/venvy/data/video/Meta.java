package cn.com.zalrivik.venvy.data.video;

/**
 * A page's goods: its link and source URLs; price and status are write-only here.
 */
public final class Meta
{
  private String url;
  private String status;
  private String sourceUrl;
  private String price;

  /**
   * The link ("parsedUrl"); {@link #getSourceUrl()} gives the source ("originUrl"). Both stay as raw
   * strings; any parsing is left to the caller.
   */
  public final String getUrl()
  {
    return this.url;
  }

  public final String getSourceUrl()
  {
    return this.sourceUrl;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }

  public final void setStatus(String paramString)
  {
    this.status = paramString;
  }

  public final void setSourceUrl(String paramString)
  {
    this.sourceUrl = paramString;
  }

  public final void setPrice(String paramString)
  {
    this.price = paramString;
  }
}
