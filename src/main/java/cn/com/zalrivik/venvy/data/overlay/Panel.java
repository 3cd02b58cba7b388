/*
 * Groups a Block and a list of Source links under an id, type and title. getLinks returns the
 * stored list itself, so changes made through it show up in the panel, and any field never set
 * reads back as null.
 */
package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

/**
 * Panel with an id, type and source links; info and title are write-only.
 */
public final class Panel
{
  private String id;
  /**
   * Set through setInfo but never read here, so its options and style cannot be reached through
   * the panel.
   */
  private Block info;
  private List<Source> links;
  private String type;
  private String title;

  public final String getId()
  {
    return this.id;
  }

  public final List<Source> getLinks()
  {
    return this.links;
  }

  public final String getType()
  {
    return this.type;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setInfo(Block paramBlock)
  {
    this.info = paramBlock;
  }

  public final void setLinks(List<Source> paramList)
  {
    this.links = paramList;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }
}
