/*
 * Turns JSON response strings into the banner, comment and detail model objects. Each public
 * method reads a top-level status and hands the msg value to a private helper. The helpers share
 * sub-parsers for vote blocks, vote options and pictures. Every helper returns a new object even
 * for null JSON, and each list it sets is an empty list when the array is missing or empty.
 * Missing scalar keys come back from optString as an empty string and from optInt as 0.
 */
package cn.com.zalrivik.venvy.util;

import cn.com.zalrivik.venvy.data.overlay.Block;
import cn.com.zalrivik.venvy.data.overlay.Frame;
import cn.com.zalrivik.venvy.data.overlay.Item;
import cn.com.zalrivik.venvy.data.overlay.Media;
import cn.com.zalrivik.venvy.data.overlay.Overlay;
import cn.com.zalrivik.venvy.data.overlay.Panel;
import cn.com.zalrivik.venvy.data.overlay.Source;
import cn.com.zalrivik.venvy.data.overlay.Style;
import cn.com.zalrivik.venvy.data.overlay.Text;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.data.config.Detail;
import cn.com.zalrivik.venvy.data.config.Section;
import cn.com.zalrivik.venvy.data.config.Settings;
import cn.com.zalrivik.venvy.data.video.Group;
import cn.com.zalrivik.venvy.data.video.Link;
import cn.com.zalrivik.venvy.data.video.Marker;
import cn.com.zalrivik.venvy.data.video.Meta;
import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.data.video.Resource;
import cn.com.zalrivik.venvy.data.video.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
	/**
	 * Reads status as an int and passes each msg entry through parseBannerItem; if content is not
	 * valid JSON, the exception is printed and the Frame is returned with its status and items
	 * left as constructed.
	 */
	public static Frame parseBannerResult(final String content) {
		Frame items = new Frame();
		try {
			final JSONObject data = new JSONObject(content);
			items.setStatus(data.optInt("status"));
			final JSONArray jsonResult = data.optJSONArray("msg");

			if (jsonResult != null && jsonResult.length() > 0) {
				Widget item;
				final int counts = jsonResult.length();
				final List<Widget> result = new ArrayList<Widget>();
				// An entry that is not an object yields an empty Widget rather than being skipped,
				// so list positions match the JSON array.
				for (int i = 0; i < counts; i++) {
					item = parseBannerItem(jsonResult.optJSONObject(i));
					result.add(item);
				}
				items.setItems(result);
			} else {
				items.setItems(new ArrayList<Widget>());
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * app, dg and cardPic become objects even when absent; dg's pic list, title and vote block are
	 * filled only when dg exists.
	 */
	private static Widget parseBannerItem(final JSONObject json) {
		Widget widget = new Widget();
		if (json != null) {
			widget.setTitle(json.optString("title"));
			widget.setVideoId(json.optString("v"));
			widget.setUser(json.optString("user"));
			widget.setType(json.optString("cat"));
			final JSONObject appJson = json.optJSONObject("app");

			Item app = new Item();
			if (appJson != null) {
				app.setId(appJson.optString("_id"));
				app.setProject(appJson.optString("project"));
				app.setBundleId(appJson.optString("bundleId"));
				app.setName(appJson.optString("name"));
				app.setType(appJson.optString("cat"));
			}
			widget.setApp(app);

			final JSONObject dgJson = json.optJSONObject("dg");
			Panel dg = new Panel();
			if (dgJson != null) {
				dg.setId(dgJson.optString("_id"));
				dg.setType(dgJson.optString("cat"));

				final JSONArray jsonResult = dgJson.optJSONArray("pic");
				if (jsonResult != null && jsonResult.length() > 0) {
					Source source = null;
					final int counts = jsonResult.length();
					final List<Source> result = new ArrayList<Source>();
					for (int i = 0; i < counts; i++) {
						final JSONObject infos = jsonResult.optJSONObject(i);
						source = new Source();
						if (infos != null) {
							source.setUrl(infos.optString("url"));
							source.setId(infos.optString("_id"));
							source.setType(infos.optString("type"));
						}
						result.add(source);
					}
					dg.setLinks(result);
				} else {
					dg.setLinks(new ArrayList<Source>());
				}

				dg.setTitle(dgJson.optString("title"));
				// The same vote parser serves detail pages, so banners and details share one Block
				// shape.
				dg.setInfo(parseVoteInfo(dgJson.optJSONObject("vote")));
			}

			widget.setDg(dg);

			widget.setId(json.optString("_id"));
			widget.setVersion(json.optString("__v"));
			widget.setModified(json.optString("modified"));
			widget.setCreated(json.optString("created"));

			final JSONArray dotsJson = json.optJSONArray("dot");

			if (dotsJson != null && dotsJson.length() > 0) {
				final int Counts = dotsJson.length();
				final List<Overlay> items = new ArrayList<Overlay>();
				for (int j = 0; j < Counts; j++) {
					items.add(parseDotItem(dotsJson.optJSONObject(j)));
				}
				widget.setItems(items);
			} else {
				widget.setItems(new ArrayList<Overlay>());
			}

			// dot_user is a single dot parsed with the same helper as the dot array, and it
			// becomes an empty Overlay when absent.
			widget.setDotUser(parseDotItem(json.optJSONObject("dot_user")));
			widget.setSize(json.optString("size"));
			widget.setColor(json.optString("color"));
			widget.setPassed(json.optString("isPassed"));
			widget.setHidden(json.optString("hidden"));

			final JSONObject cardPicJson = json.optJSONObject("cardPic");
			// auto_hidden is the only numeric field of a widget; a missing key gives 0.
			widget.setAutoHidden(json.optInt("auto_hidden"));
			widget.setAuditStatus(json.optString("auditStatus"));

			Media media = new Media();
			if (cardPicJson != null) {
				media.setUrl(cardPicJson.optString("url"));
				media.setId(cardPicJson.optString("_id"));
				media.setType(cardPicJson.optString("type"));
			}
			widget.setMedia(media);

			widget.setCardIndex(json.optString("cardIndex"));
		}

		return widget;
	}

	/**
	 * Comment responses read status as a string, unlike banner and detail responses, which use
	 * optInt.
	 */
	public static Settings parseCommentResult(final String content) {
		Settings data = new Settings();
		try {
			final JSONObject resultInfo = new JSONObject(content);
			data.setStatus(resultInfo.optString("status"));

			data.setSection(parseCommentPage(resultInfo.optJSONObject("msg")));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Reads status as an int and parses msg with parseDetailInfo; invalid JSON leaves the Result
	 * as constructed.
	 */
	public static Result parseDetailResult(final String content) {
		Result data = new Result();
		try {
			final JSONObject resultInfo = new JSONObject(content);
			data.setStatus(resultInfo.optInt("status"));

			data.setPage(parseDetailInfo(resultInfo.optJSONObject("msg")));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Copies the dot's fields as strings and calls hide() on every non-null dot; a null dot
	 * returns an Overlay with only its constructor state.
	 */
	private static Overlay parseDotItem(final JSONObject jsonDot) {
		Overlay item = new Overlay();

		if (jsonDot != null) {
			item.setX(jsonDot.optString("x"));
			item.setY(jsonDot.optString("y"));
			item.setTime(jsonDot.optString("time"));
			item.hide();
			item.setId(jsonDot.optString("_id"));
			item.setDuration(jsonDot.optString("duration"));
			item.setWidth(jsonDot.optString("width"));
			item.setHeight(jsonDot.optString("height"));
			item.setShowTitle(jsonDot.optString("showTitle"));
		}

		return item;
	}

	/**
	 * For null input the Block comes back without setStyle, setValidDate or setOptions being
	 * called; for non-null input all three are always set.
	 */
	private static Block parseVoteInfo(final JSONObject info) {
		Block block = new Block();
		if (info != null) {
			block.setStyle(info.optString("style"));
			final JSONObject voteObj = info.optJSONObject("validDate");

			Style style = new Style();
			if (voteObj != null) {
				style.setStartDate(voteObj.optString("startDate"));
				style.setEndDate(voteObj.optString("endDate"));
			}
			block.setValidDate(style);

			final JSONArray voteResult = info.optJSONArray("options");

			if (voteResult != null && voteResult.length() > 0) {
				final int Counts = voteResult.length();
				final List<Text> opts = new ArrayList<Text>();
				for (int i = 0; i < Counts; i++) {
					final JSONObject option = voteResult.optJSONObject(i);
					opts.add(parseVoteOption(option));
				}
				block.setOptions(opts);
			} else {
				block.setOptions(new ArrayList<Text>());
			}
		}

		return block;
	}

	/**
	 * Shared by vote options and detail qoptions; count stays a string.
	 */
	private static Text parseVoteOption(final JSONObject option) {
		Text opt = new Text();
		if (option != null) {
			opt.setTitle(option.optString("title"));
			opt.setId(option.optString("_id"));
			opt.setCount(option.optString("count"));
		}
		return opt;
	}

	/**
	 * pn, ps and total are stored as strings with no numeric conversion, and null entries in data
	 * still add an empty Detail.
	 */
	private static Section parseCommentPage(final JSONObject section) {
		Section page = new Section();
		if (section != null) {
			page.setPageNumber(section.optString("pn"));
			page.setPageSize(section.optString("ps"));
			page.setTotal(section.optString("total"));
			page.setTime(section.optString("time"));

			final JSONArray details = section.optJSONArray("data");
			if (details != null && details.length() > 0) {
				final int Counts = details.length();
				final List<Detail> comments = new ArrayList<Detail>();
				Detail comment = null;
				JSONObject body = null;
				for (int i = 0; i < Counts; i++) {
					body = details.optJSONObject(i);
					comment = new Detail();
					if (body != null) {
						comment.setTime(body.optString("time"));
						comment.setTitle(body.optString("title"));
						comment.setVideoId(body.optString("v"));
						comment.setId(body.optString("_id"));
						comment.setVersion(body.optString("__v"));
						comment.setModified(body.optString("modified"));
						comment.setCreated(body.optString("created"));
						comment.setHidden(body.optString("hidden"));
					}
					comments.add(comment);
				}
				page.setItems(comments);
			} else {
				page.setItems(new ArrayList<Detail>());
			}
		}
		return page;
	}

	/**
	 * user contributes only its _id, and goods maps originUrl and parsedUrl to the source and
	 * parsed URLs; link, pic and qoptions each become lists, empty when missing.
	 */
	private static Page parseDetailInfo(final JSONObject info) {
		Page page = new Page();
		if (info != null) {
			page.setTitle(info.optString("title"));
			page.setSummary(info.optString("desc"));

			final JSONObject username = info.optJSONObject("user");

			Marker pointer = new Marker();
			if (username != null) {
				pointer.setId(username.optString("_id"));
			}
			page.setUser(pointer);

			page.setId(info.optString("_id"));

			final JSONArray resources = info.optJSONArray("link");
			if (resources != null && resources.length() > 0) {
				Resource resource = null;
				final int Counts = resources.length();
				final List<Resource> result = new ArrayList<Resource>();
				for (int i = 0; i < Counts; i++) {
					final JSONObject source = resources.optJSONObject(i);
					resource = new Resource();
					if (source != null) {
						resource.setName(source.optString("name"));
						resource.setUrl(source.optString("url"));
						resource.setId(source.optString("_id"));
						resource.setClick(source.optString("click"));
					}
					result.add(resource);
				}
				page.setResources(result);
			} else {
				page.setResources(new ArrayList<Resource>());
			}

			page.setFavNum(info.optString("favNum"));

			final JSONArray imgs = info.optJSONArray("pic");

			if (imgs != null && imgs.length() > 0) {
				final int Counts = imgs.length();
				final List<Link> urls = new ArrayList<Link>();
				for (int i = 0; i < Counts; i++) {
					urls.add(parseDetailPic(imgs.optJSONObject(i)));
				}
				page.setLinks(urls);
			} else {
				page.setLinks(new ArrayList<Link>());
			}
			page.setType(info.optString("cat"));

			final JSONObject goods = info.optJSONObject("goods");

			Meta meta = new Meta();
			if (goods != null) {
				meta.setPrice(goods.optString("price"));
				meta.setSourceUrl(goods.optString("originUrl"));
				meta.setUrl(goods.optString("parsedUrl"));
				meta.setStatus(goods.optString("status"));
			}
			page.setCover(meta);

			// cards and vote go to their own helpers, which return objects even when the keys are
			// missing.
			page.setCards(parseCardsInfo(info.optJSONObject("cards")));
			page.setInfo(parseVoteInfo(info.optJSONObject("vote")));

			final JSONArray tags = info.optJSONArray("qoptions");

			if (tags != null && tags.length() > 0) {
				final int Counts = tags.length();
				final List<Text> results = new ArrayList<Text>();
				for (int i = 0; i < Counts; i++) {
					results.add(parseVoteOption(tags.optJSONObject(i)));
				}
				page.setTags(results);
			} else {
				page.setTags(new ArrayList<Text>());
			}
		}
		return page;
	}

	/**
	 * Reads the description and button fields, and parses pics with the same picture helper as the
	 * detail pic list.
	 */
	private static Group parseCardsInfo(final JSONObject cards) {
		Group tiles = new Group();
		if (cards != null) {
			tiles.setDescription(cards.optString("desc"));
			tiles.setLinkUrl(cards.optString("btnUrl"));
			tiles.setButtonText(cards.optString("btnTitle"));

			final JSONArray base = cards.optJSONArray("pics");
			if (base != null && base.length() > 0) {
				final List<Link> urls = new ArrayList<Link>();
				final int Counts = base.length();
				for (int i = 0; i < Counts; i++) {
					urls.add(parseDetailPic(base.optJSONObject(i)));
				}
				tiles.setImages(urls);
			} else {
				tiles.setImages(new ArrayList<Link>());
			}
		}
		return tiles;
	}

	/**
	 * Keeps only url and _id of a picture entry.
	 */
	private static Link parseDetailPic(final JSONObject pic) {
		Link image = new Link();
		if (pic != null) {
			image.setUrl(pic.optString("url"));
			image.setId(pic.optString("_id"));
		}
		return image;
	}
}
