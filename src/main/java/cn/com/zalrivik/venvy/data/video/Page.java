/*
 * Describes one video page: an id, type, title and summary as strings, plus nested objects for
 * cards (Group), info (Block), cover (Meta), links, resources and tags. Values arrive through
 * setters and leave through getters unchanged. Lists and objects are shared by reference rather
 * than copied, and unset fields read as null. Info reuses the overlay Block, so a page carries the
 * same style and options structure as a Panel.
 */
package cn.com.zalrivik.venvy.data.video;

import cn.com.zalrivik.venvy.data.overlay.Block;
import cn.com.zalrivik.venvy.data.overlay.Text;

import java.util.List;

public final class Page
{
  private Group cards;
  private String id;
  private String favNum;
  /**
   * Read through getInfo; Block gives no getter for its valid dates, so only its style and options
   * can be read from here.
   */
  private Block info;
  private List<Link> links;
  /**
   * Written by setUser but never read in this class.
   */
  private Marker user;
  private Meta cover;
  private String type;
  /**
   * Each Resource yields only its name and url to readers.
   */
  private List<Resource> resources;
  private String summary;
  /**
   * Tags and favNum can be set but have no getter here.
   */
  private List<Text> tags;
  private String title;

  public final Group getCards()
  {
    return this.cards;
  }

  public final String getId()
  {
    return this.id;
  }

  public final Block getInfo()
  {
    return this.info;
  }

  public final List<Link> getLinks()
  {
    return this.links;
  }

  public final Meta getCover()
  {
    return this.cover;
  }

  public final String getType()
  {
    return this.type;
  }

  public final List<Resource> getResources()
  {
    return this.resources;
  }

  public final String getSummary()
  {
    return this.summary;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setCards(Group paramGroup)
  {
    this.cards = paramGroup;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setFavNum(String paramString)
  {
    this.favNum = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public final void setInfo(Block paramBlock)
  {
    this.info = paramBlock;
  }

  public final void setUser(Marker paramMarker)
  {
    this.user = paramMarker;
  }

  public final void setCover(Meta paramMeta)
  {
    this.cover = paramMeta;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final void setLinks(List<Link> paramList)
  {
    this.links = paramList;
  }

  public final void setResources(List<Resource> paramList)
  {
    this.resources = paramList;
  }

  public final void setSummary(String paramString)
  {
    this.summary = paramString;
  }

  public final void setTags(List<Text> paramList)
  {
    this.tags = paramList;
  }
}
