package cn.com.zalrivik.venvy.data.video;

/**
 * Response wrapper holding one page; the status is stored but never read here.
 */
public final class Result
{
  private Page chapter;
  private int status;

  public final Page getChapter()
  {
    return this.chapter;
  }

  public final void setChapter(Page paramPage)
  {
    this.chapter = paramPage;
  }

  public final void setStatus(int paramInt)
  {
    this.status = paramInt;
  }
}
