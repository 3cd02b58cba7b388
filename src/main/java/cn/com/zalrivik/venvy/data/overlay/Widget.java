/*
 * A plain holder filled field by field through its setters and read back through getters, with no
 * checks, copies or parsing. Getters hand out the stored references, so changing a returned list,
 * Overlay, Panel or Media changes this widget too. Object fields that were never set read as null,
 * and autoHidden reads as 0.
 */
package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

/**
 * Overlay widget with the server's strings, a dotUser overlay, a dg panel, media and child overlays.
 */
public final class Widget
{
  /**
   * The auditStatus, created, modified, app, passed, videoId, user, version, type, hidden, size and
   * color can only be written here.
   */
  private String auditStatus;
  private String category;
  /**
   * Kept as an int, unlike the string fields beside it; it reads 0 until setAutoHidden is called.
   */
  private int autoHidden;
  private String description;
  /**
   * Defaults to false until setShown is called.
   */
  private boolean shown;
  private String created;
  /**
   * A single Overlay kept apart from the items list; getDotUser returns null when none was set.
   */
  private Overlay dotUser;
  /**
   * The tag's own id ("_id") and its card index ("cardIndex"), as the server sends them.
   */
  private String id;
  private String cardIndex;
  /**
   * Panel reached through getDg; its links list is the same object the panel holds.
   */
  private Panel dg;
  private String color;
  /**
   * Child overlays; getItems returns this same list, or null when setItems was never called.
   */
  private List<Overlay> items;
  private String modified;
  /**
   * Media object whose url is its only readable field.
   */
  private Media media;
  private Item app;
  private String passed;
  private String videoId;
  private String user;
  private String version;
  private String type;
  private String title;
  private String hidden;
  private String size;

  public final String getCategory()
  {
    return this.category;
  }

  /**
   * Returns the stored int unchanged; nothing here limits it to any range.
   */
  public final int getAutoHidden()
  {
    return this.autoHidden;
  }

  public final String getDescription()
  {
    return this.description;
  }

  public final Overlay getDotUser()
  {
    return this.dotUser;
  }

  public final String getId()
  {
    return this.id;
  }

  public final String getCardIndex()
  {
    return this.cardIndex;
  }

  public final Panel getDg()
  {
    return this.dg;
  }

  public final List<Overlay> getItems()
  {
    return this.items;
  }

  public final Media getMedia()
  {
    return this.media;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final boolean isShown()
  {
    return this.shown;
  }

  public final void setAuditStatus(String paramString)
  {
    this.auditStatus = paramString;
  }

  public final void setCategory(String paramString)
  {
    this.category = paramString;
  }

  public final void setAutoHidden(int paramInt)
  {
    this.autoHidden = paramInt;
  }

  public final void setDescription(String paramString)
  {
    this.description = paramString;
  }

  public final void setShown(boolean paramBoolean)
  {
    this.shown = paramBoolean;
  }

  public final void setCreated(String paramString)
  {
    this.created = paramString;
  }

  /**
   * Stores the reference as given; a null argument is accepted and later reads back as null.
   */
  public final void setDotUser(Overlay paramOverlay)
  {
    this.dotUser = paramOverlay;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setCardIndex(String paramString)
  {
    this.cardIndex = paramString;
  }

  public final void setDg(Panel paramPanel)
  {
    this.dg = paramPanel;
  }

  public final void setColor(String paramString)
  {
    this.color = paramString;
  }

  /**
   * The list is kept, not copied, so later changes by the caller show through getItems.
   */
  public final void setItems(List<Overlay> paramList)
  {
    this.items = paramList;
  }

  public final void setModified(String paramString)
  {
    this.modified = paramString;
  }

  /**
   * Keeps the given Media reference; getMedia returns the same object.
   */
  public final void setMedia(Media paramMedia)
  {
    this.media = paramMedia;
  }

  /**
   * Stores an overlay Item under the name app; there is no getter for it.
   */
  public final void setApp(Item paramItem)
  {
    this.app = paramItem;
  }

  public final void setPassed(String paramString)
  {
    this.passed = paramString;
  }

  public final void setVideoId(String paramString)
  {
    this.videoId = paramString;
  }

  public final void setUser(String paramString)
  {
    this.user = paramString;
  }

  public final void setVersion(String paramString)
  {
    this.version = paramString;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public final void setHidden(String paramString)
  {
    this.hidden = paramString;
  }

  public final void setSize(String paramString)
  {
    this.size = paramString;
  }
}
