package cn.com.zalrivik.venvy.data.video;

/**
 * URL with an id; only the URL can be read back.
 */
public final class Link
{
  private String id;
  private String url;

  public final String getUrl()
  {
    return this.url;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }
}
