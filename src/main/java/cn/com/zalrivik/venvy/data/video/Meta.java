package cn.com.zalrivik.venvy.data.video;

/**
 * Media span with start and end kept as strings; key and tag are write-only here.
 */
public final class Meta
{
  private String end;
  private String key;
  private String start;
  private String tag;

  /**
   * Start and end stay as raw strings; any parsing is left to the caller.
   */
  public final String getEnd()
  {
    return this.end;
  }

  public final String getStart()
  {
    return this.start;
  }

  public final void setEnd(String paramString)
  {
    this.end = paramString;
  }

  public final void setKey(String paramString)
  {
    this.key = paramString;
  }

  public final void setStart(String paramString)
  {
    this.start = paramString;
  }

  public final void setTag(String paramString)
  {
    this.tag = paramString;
  }
}
