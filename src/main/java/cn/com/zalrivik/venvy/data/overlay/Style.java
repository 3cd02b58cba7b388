package cn.com.zalrivik.venvy.data.overlay;

/**
 * Start and end dates stored as raw strings with no getters.
 */
public final class Style
{
  private String startDate;
  private String endDate;

  public final void setStartDate(String paramString)
  {
    this.startDate = paramString;
  }

  public final void setEndDate(String paramString)
  {
    this.endDate = paramString;
  }
}
