package cn.com.zalrivik.venvy.data.config;

/**
 * Chat list response pairing a status with one section; the status has no getter.
 */
public final class Settings
{
  private String status;
  private Section section;

  public final Section getSection()
  {
    return this.section;
  }

  public final void setStatus(String paramString)
  {
    this.status = paramString;
  }

  public final void setSection(Section paramSection)
  {
    this.section = paramSection;
  }
}
