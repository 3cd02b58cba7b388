package cn.com.zalrivik.venvy.data.config;

/**
 * Config holder pairing a label with one section; the label has no getter.
 */
public final class Settings
{
  private String label;
  private Section section;

  public final Section getSection()
  {
    return this.section;
  }

  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public final void setSection(Section paramSection)
  {
    this.section = paramSection;
  }
}
