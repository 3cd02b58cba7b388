package cn.com.zalrivik.venvy.data.config;

import java.util.List;

/**
 * Config section of entries; description, heading and note are write-only here.
 */
public final class Section
{
  private String description;
  private String footer;
  private String heading;
  private List<Detail> items;
  private String note;

  public final String getFooter()
  {
    return this.footer;
  }

  /**
   * Returns the stored list itself, which may be null if never set.
   */
  public final List<Detail> getItems()
  {
    return this.items;
  }

  public final void setDescription(String paramString)
  {
    this.description = paramString;
  }

  public final void setFooter(String paramString)
  {
    this.footer = paramString;
  }

  public final void setHeading(String paramString)
  {
    this.heading = paramString;
  }

  public final void setItems(List<Detail> paramList)
  {
    this.items = paramList;
  }

  public final void setNote(String paramString)
  {
    this.note = paramString;
  }
}
