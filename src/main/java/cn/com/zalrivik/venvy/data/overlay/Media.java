/*
 * Id, type and url strings; only the url can be read back, and it is null until setUrl runs.
 */
package cn.com.zalrivik.venvy.data.overlay;

public final class Media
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
