package cn.com.zalrivik.venvy.data.video;

/**
 * URL with a category; only the URL can be read back.
 */
public final class Link
{
  private String category;
  private String url;

  public final String getUrl()
  {
    return this.url;
  }

  public final void setCategory(String paramString)
  {
    this.category = paramString;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }
}
