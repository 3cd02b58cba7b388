package cn.com.zalrivik.venvy.data.overlay;

/**
 * Same shape as Media, but a separate type used for panel links.
 */
public final class Source
{
  private String id;
  private String type;
  private String url;

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }
}
