/*
 * Wraps one Page with an int status that can be set but is never read back here.
 */
package cn.com.zalrivik.venvy.data.video;

public final class Result
{
  private Page page;
  private int status;

  public final Page getPage()
  {
    return this.page;
  }

  public final void setPage(Page paramPage)
  {
    this.page = paramPage;
  }

  public final void setStatus(int paramInt)
  {
    this.status = paramInt;
  }
}
