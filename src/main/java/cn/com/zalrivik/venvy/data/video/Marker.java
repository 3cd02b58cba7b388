package cn.com.zalrivik.venvy.data.video;

/**
 * Holds only an id, which can be set but not read.
 */
public final class Marker
{
  private String id;

  public final void setId(String paramString)
  {
    this.id = paramString;
  }
}
