/*
 * Shows a paged list of replies in one forum theme, with like names and nested comments drawn
 * under each reply, and lets the user like, unlike or answer them. loadReplies asks the CourseApi
 * loader for the current page, and OnAnalyzeBackBlock puts the returned list into the
 * CourseAdapter, whose convert method binds each reply row. Header and footer pulls reset or
 * advance the shared page counter before reloading. Clicks inside a row change the reply model in
 * place, send a like or reply request, then redraw the list. One reply box below the list serves
 * every target, and zanMenuLayout and zanTextView are set only when a row's talk menu is tapped,
 * while the like handler reads them.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseApi;
import com.zaldevo.imooc.logic.service.DefaultForumLoader;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.utils.RequestUtils;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.BaseV4Fragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/*
 * 主题专区
 */
public class ThemeForumReplyFragment extends BaseV4Fragment implements
		AnalyzeCallback, MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {

	private MCPullToRefreshView refreshView;
	private LinearLayout replyBox;
	public ProgressBar loadingProgress;
	/**
	 * One-based page of the last request: a footer pull raises it, a header pull resets it to 1,
	 * and a network failure past page 1 steps it back.
	 */
	private int page = 1;
	private int pageSize = 10;
	private CourseAdapter replyAdapter;
	private LinearLayout zanMenuLayout;
	/**
	 * Opcodes passed as the third argument of loadCourseDetail; likeOpCode adds a like and
	 * cancelLikeOpCode removes it.
	 */
	private String likeOpCode = "0";//点赞
	private String cancelLikeOpCode = "1"; //取消点赞
	/**
	 * Reassigned on every convert call, so after binding it holds the discussion area of the last
	 * row bound.
	 */
	private LinearLayout discussLayout;
	private TextView zanTextView; 
	private String nickname;
	/**
	 * Set only when a like is added, and cleared by the runnable posted 500 ms later; while it is
	 * non-null the "+1" view is still showing.
	 */
	private TextView zanAndOneView;//加一点赞操作View
	private Animation likeAnimation;
	private CourseApi forumLogic;
	/**
	 * Read from a resource boolean in initData; it picks TextView or WebView rendering for each
	 * reply body.
	 */
	private Boolean isTextViewMode;
	private boolean showTalk;
	private InputMethodManager inputMethodManager;
	private String forumType;
	private String themeId;
	private String forumId;
	private boolean canReply;
	private String emptyText;
	/**
	 * Used when the system recreates the fragment; onCreateView then restores every field from the
	 * arguments.
	 */
	public ThemeForumReplyFragment () {}
	
	public ThemeForumReplyFragment(String forumType,String themeId,String forumId,boolean canReply,String emptyText) {
		super();
		this.forumType = forumType;
		this.themeId = themeId;
		this.forumId = forumId;
		this.canReply = canReply;
		this.emptyText = emptyText;
		// Kept as arguments too, so a fragment that the system restores with the no-argument
		// constructor loads the same theme.
		Bundle arguments = new Bundle();
		arguments.putString("forumType", forumType);
		arguments.putString("themeId", themeId);
		arguments.putString("forumId", forumId);
		arguments.putBoolean("canReply", canReply);
		arguments.putString("emptyText", emptyText);
		setArguments(arguments);
	}
	/**
	 * Every WebView bound by setWebReply; each one is passed to WebViewUtils.destroyWebView in
	 * onDestroy.
	 */
	private List<WebView> webViews = new ArrayList<WebView>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments win over the constructor fields, so a created and a restored fragment behave
		// the same.
		if (getArguments() != null) {
			forumType = getArguments().getString("forumType");
			themeId = getArguments().getString("themeId");
			forumId = getArguments().getString("forumId");
			canReply = getArguments().getBoolean("canReply");
			emptyText = getArguments().getString("emptyText");
		}
		View view = inflater.inflate(R.layout.themeforum_reply, null);
		refreshView = (MCPullToRefreshView) view.findViewById(R.id.listview);
		replyBox = (LinearLayout) view.findViewById(R.id.forum_reply);
		loadingProgress = (ProgressBar) view.findViewById(R.id.pb_loading);
		setRefreshListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must run before the adapter binds rows, because convert reads isTextViewMode, showTalk
		// and nickname, and loadReplies needs forumLogic.
		initData();
		replyAdapter = new CourseAdapter(getActivity(),R.layout.items_vp_fragment) {
			@SuppressWarnings({"deprecation" })
			@Override
			protected void convert(final AdapterViewHolder holder, Object item) {
				final MCThemeForumreply reply = (MCThemeForumreply) item;
				setReplyContent(holder, reply.getBody());
				holder.setText2(R.id.user_name, reply.getNickName());
				holder.setText2(R.id.repyly_time, reply.getTime());
				holder.setImageUrl2(R.id.hand_image, reply.getHandIamgeUrl(),
						MCCacheManager.getInstance().getImageLoader(), 0, 0,
						false, null, null);
				View talkMenuButton = holder.getView(R.id.talk_menu);
				Object tag = talkMenuButton.getTag();
				discussLayout = (LinearLayout) holder.getView(R.id.froum_discuss);
				discussLayout.removeAllViews();
				// All three branches hide the like menu and store the current reply id, so a
				// recycled row never shows a menu left open for another reply.
				if (tag == null) {
					holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
					talkMenuButton.setTag(reply.getId());
				} else if (tag instanceof String && !tag.equals(reply.getId())) {
					holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
					talkMenuButton.setTag(reply.getId());
				} else {
					holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
					talkMenuButton.setTag(reply.getId());
				}
				holder.setVisible(R.id.forum_cream,
						reply.isDigest());//是否是精华帖
				LayoutInflater replyInflater = getLayoutInflater(getArguments());
				//第一条数据是赞
				View replyView = replyInflater.inflate(R.layout.forum_items_reply, null);
				final LinearLayout likeLinearLayout =  (LinearLayout) replyView.findViewById(R.id.forum_like);
				// When others have liked the reply, the first child of the discussion area is a
				// line listing their names; otherwise the area starts hidden.
				if (reply.isOtherUserZambia()) {
					discussLayout.setVisibility(View.VISIBLE);
					replyView.findViewById(R.id.forum_talk).setVisibility(showTalk? View.VISIBLE : View.GONE);
					likeLinearLayout.setVisibility(View.VISIBLE);
					((TextView)replyView.findViewById(R.id.forum_usernames)).setText(reply.getOtherZambiaNames());
					//因为第一条数据是赞，所以直接向上面添加，已确保不影响到其他的数据。
					discussLayout.addView(replyView);
				} else {
					discussLayout.setVisibility(View.GONE);
					likeLinearLayout.setVisibility(View.GONE);
				}

				// Only the first comment shows the forum_comments header; later ones use
				// INVISIBLE, which keeps their space. Its arrow is kept only when no like line
				// sits above it: with likes and two comments both arrows are hidden, without likes
				// the first keeps its arrow.
				if (reply.isComment()) {
					boolean isFirst = true;
					for(CourseDetail detail : reply.getList()) {
						View commentView = replyInflater.inflate(R.layout.forum_items_reply, null);
						commentView.findViewById(R.id.forum_talk).setVisibility(showTalk?View.VISIBLE : View.GONE);
						//第一条，是其他人点赞的数据。将逻辑展示放前面判断
						commentView.findViewById(R.id.forum_comments).setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
						//两条都有的情况下，第一条单独处理显示
						if(!isFirst || reply.isOtherUserZambia()) {
							commentView.findViewById(R.id.arrow).setVisibility(View.GONE);
						} 
						isFirst = false;
						bindCommentItem(commentView,reply,detail);
						discussLayout.setVisibility(View.VISIBLE);
						discussLayout.addView(commentView);
					}
				}
				// The liked state is captured now, so the talk menu label reflects the model as it
				// was when the row was bound.
				setupTalkMenu(holder,Boolean.valueOf(reply.getZambia()));
				
				View zanLayout = holder.getConvertView().findViewById(R.id.forum_like);
				zanLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A label of "赞" means this user has not liked the reply yet; any other
						// label takes the unlike path.
						String text = zanTextView.getText().toString();
						String zanAndOne = reply.getOtherZambiaNames();
						if ("赞".equals(text)) {
							reply.setZambia(true);
							reply.setOtherUserZambia(true);
							zanAndOneView = (TextView) holder.getConvertView().findViewById(R.id.froum_zan_and_one);
							showZanAnimation(zanAndOneView);
							sendLikeRequest(reply.getId(), reply.getParentId(), likeOpCode);
						} else {
							sendLikeRequest(reply.getId(), reply.getParentId(), cancelLikeOpCode);
							reply.setZambia(false);
							zanTextView.setText("赞");
						}
						// After a like, the "+1" view stays up 500 ms before the menu closes; an
						// unlike closes the menu at once.
						if(zanAndOneView != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									zanMenuLayout.setVisibility(View.GONE);
									zanAndOneView.setVisibility(View.GONE);
									zanAndOneView = null;
								}
							}, 500);
						} else {
							zanMenuLayout.setVisibility(View.GONE);
						}
						//更新点赞
						if(reply.getZambia()) {
							String replyOtherZambiaNames = reply.getOtherZambiaNames();
							if(replyOtherZambiaNames == null || replyOtherZambiaNames.equals("")) {
								replyOtherZambiaNames = nickname;
							} else {
								replyOtherZambiaNames += ("," + nickname);
							}
							reply.setOtherZambiaNames(replyOtherZambiaNames);
						} else {
							// Removes this user from the names read before the click: "me,a" gives
							// "a", "me" gives null, and "a,me,b" gives "a,b".
							String tempNames = zanAndOne.startsWith(nickname + ",") ? zanAndOne
									.replace(nickname + ",", "") : zanAndOne
									.equals(nickname) ? null : zanAndOne
									.replaceAll("," + nickname, "");
							reply.setOtherZambiaNames(tempNames);
							//如果赞过后，只剩自己赞，取消赞，则不显示赞功能。
							if (zanAndOne.equals(nickname)) {
								holder.getView(R.id.froum_discuss).setVisibility(View.GONE);
								reply.setOtherUserZambia(false);
								likeLinearLayout.setVisibility(View.GONE);
								discussLayout.removeAllViews();
							} 
						}
						
						refreshAdapter();
					}
				});
				//回复功能现在写在评论这
				View commentLayout = holder.getConvertView().findViewById(R.id.forum_comments);
				commentLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						zanMenuLayout.setVisibility(View.GONE);
						showReplyBox(" 回复：" + reply.getNickName(), v, reply, null);
					}
				});
			}
		};
		// The adapter is attached before the first load so the callback always has a list to fill.
		refreshView.setDataAdapter(replyAdapter);
		super.onActivityCreated(savedInstanceState);
		loadReplies();
	}
	/**
	 * 显示回复框
	 */
	private void showReplyBox(String tag,View v,final MCThemeForumreply reply,final CourseDetail detail) {
		final EditText editText = (EditText) replyBox.findViewById(R.id.forum_reply_context);
		if(replyBox.getVisibility() == View.VISIBLE) {
			String editTextString = editText.getText().toString();
			if(detail != null) {
				detail.setLink(editTextString);
			} else {
				reply.setTempDraft(editTextString);
			}
			editText.setText("");
			replyBox.setVisibility(View.GONE);
			if(zanMenuLayout != null) {
				zanMenuLayout.setVisibility(View.GONE);
			}
			if(inputMethodManager != null && inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
		} else {
			replyBox.setVisibility(View.VISIBLE);
			editText.setHint(tag);
			if (detail != null && detail.getLink() != null) {
				editText.setText(detail.getLink());
			} else {
				if (reply.getTempDraft() != null) {
					editText.setText(reply.getTempDraft());
				}
			}
			editText.requestFocus();
			inputMethodManager.showSoftInput(editText, 2);
			Button button = (Button) replyBox.findViewById(R.id.forum_reply_pinglun);
			// Posts a message with what 0 and the box as obj to the host activity's handler after
			// 250 ms.
			Message message = new Message();
			message.what = 0;
			message.obj = replyBox;
			getHandler().sendMessageDelayed(message, 250);
			// The send listener is set anew on every open, so it acts on the reply and comment the
			// box was opened for.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String context = editText.getText().toString();
					if(RequestUtils.isEmpty(context)) {
						Toast.makeText(getActivity(), "输入内容不能为空！", Toast.LENGTH_LONG).show();
						return ;
					} else {
						editText.setText("");
						if(detail != null) {
							detail.setLink(null);
						}
						reply.setTempDraft(null);
						reply.setComment(true);
						// Builds the local comment with the same fields bindCommentItem reads:
						// school holds the text, endDate the author, startDate the addressee, tag
						// the time, url the avatar; teacher holds the reply id.
						final CourseDetail item = new CourseDetail();
						item.setSchool(context);
						item.setTeacher(reply.getId());
						item.setEndDate(nickname);
						// The regex "\\.0" turns each literal ".0" into ".", for example "12.05"
						// becomes "12.5".
						item.setTag(DateUtils.format(DateUtils.TIME_FORMAT).replaceAll(
								"\\.0", "."));
						item.setUrl(ConfigStore.getValue("pic", MoocApplication.getInstance())
								.toString());
						item.setVisible(false);
						// The addressee is the reply's author for a top-level answer, or the
						// author of the comment being answered.
						item.setStartDate(detail == null ? reply.getNickName() : detail.getEndDate());
						// For an answer to a comment, that comment's course name goes as the
						// second argument; a top-level answer sends null.
						sendReplyRequest(reply.getId(),detail == null ? null : detail.getCourseName() , context);
						// The comment is appended and drawn right away, without waiting for the
						// server response.
						reply.getList().add(item);
						replyAdapter.notifyDataSetChanged();
						replyBox.setVisibility(View.GONE);
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						if (zanMenuLayout != null) {
							zanMenuLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 设置下拉刷新列表监听
	 */
	public void setRefreshListeners() {
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	public void initData() {
		forumLogic = new DefaultForumLoader();
		inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		nickname = ConfigStore.getValue("nickname", getActivity()).toString();
		isTextViewMode = getActivity().getResources().getBoolean(R.bool.istextview);
		showTalk = getActivity().getResources().getBoolean(R.bool.showtalk);
	}

	/**
	 * The loader reports back through OnAnalyzeBackBlock with this fragment as the callback.
	 */
	public void loadReplies() {
		forumLogic.submitStudyRecord(this.forumId, this.themeId,
				page, pageSize, this.forumType, this, getActivity());
	}

	public void sendLikeRequest(String pageId,String parentPageId,String opcode) {
		//提交点赞操作 opcode  0：点赞操作 1：取消点赞
		forumLogic.loadCourseDetail(pageId,parentPageId,opcode, this, getActivity());
	}

	/**
	 * pageId is the reply id and detail the answered comment's course name, or null.
	 */
	public void sendReplyRequest(String pageId,String detail,String replyInfo) {
		forumLogic.loadItemDetail(pageId, detail, replyInfo, this,
				getActivity());
	}
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
		loadingProgress.setVisibility(View.GONE);
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			if (page > 1) {
				page--;
			}
			refreshView.showNetworkError();
		} else if ((list == null || list.size() == 0) && page == 1) { //　无数据
			refreshView.showEmptyView(R.drawable.no_note_icon, "1".equals(this.forumType) ? "暂无精华帖！" : emptyText);
		} else if ((list == null || list.size() == 0) && page != 1) { //无更多数据
			refreshView.setAllowFooterPull(false);
		} else {
			refreshView.showContent();
			if (page == 1) {
				// Page 1 replaces the list, and any later page is appended to it.
				replyAdapter.clear();
			}
			replyAdapter.addAll(list);
		}
	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		// Advances to the next page; OnAnalyzeBackBlock undoes this on network failure.
		page++;
		loadReplies();
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		// A header pull always restarts from the first page, and its result clears the list.
		page = 1;
		loadReplies();
	}
 
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases every WebView created while rows were bound.
		for(WebView wv : webViews) {
			WebViewUtils.destroyWebView(wv);
		}
		webViews.clear();
	}
	
	/**
	 * 隐藏回复框
	 */
	public boolean hideReplyBox() {
		if (inputMethodManager != null && inputMethodManager.isActive()) {
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		}
		if (replyBox.isShown()) {
			replyBox.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	public Handler getHandler() {
		// The host must be a ThemeForumInfoActivity; another host makes this cast throw.
		ThemeForumInfoActivity activity=(ThemeForumInfoActivity) getActivity(); 
		return activity.getHandler();
	}

	private void toggleLikeView(final View likeMenuView) {
		likeMenuView.clearAnimation();
		// When closing, the view is hidden 200 ms later so the close animation can play; when
		// opening, it is made visible first.
		if (likeMenuView.isShown()) {
			likeAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.close_like_comment);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					likeMenuView.setVisibility(View.GONE);
				}
			}, 200);
		} else {
			likeMenuView.setVisibility(View.VISIBLE);
			likeAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.open_like_comment);
			

		}
		likeMenuView.setAnimation(likeAnimation);
	}

	/**
	 * Returns 1 for TextView rendering and 2 for WebView rendering.
	 */
	private int setReplyContent(AdapterViewHolder holder, String replyContent) {
		return isTextViewMode?setTextReply(holder, replyContent):setWebReply(holder, replyContent);
	}

	private int setTextReply(AdapterViewHolder holder, String replyContent) {
		holder.setVisible(R.id.repyly, true );
		holder.setText2(R.id.repyly, replyContent);
		Log.e("ISTEXTVIEW", "使用的是textview");
		return 1;
	}

	private int setWebReply(AdapterViewHolder holder, String replyContent) {
		WebView webView = (WebView) holder.getView(R.id.web_repyly);
		webView.setVisibility(View.VISIBLE);
		WebViewUtils.loadContent(replyContent, webView,getActivity());
		webViews.add(webView);
		Log.e("ISTEXTVIEW", "使用的是webview");
		return 2;
	}
	
	/**
	 * zambia is fixed at bind time and sets the menu label, "取消" if already liked, else "赞", that
	 * the like handler later reads.
	 */
	private void setupTalkMenu(final AdapterViewHolder holder,final Boolean zambia){
		if (canReply) {
			holder.setOnClickListener4(R.id.talk_menu, new OnClickListener() {
				@Override
				public void onClick(View v) {
					zanMenuLayout = (LinearLayout) holder.getConvertView().findViewById(R.id.forum_comments_zan);
					toggleLikeView(zanMenuLayout);
					zanTextView = (TextView) holder.getConvertView().findViewById(R.id.froum_zan);
					zanTextView.setText(zambia ? "取消" : "赞");
				}
			});
		} else {
			// Without reply permission no click handler is set and the forum_pelypy view is
			// hidden.
			holder.setVisible(R.id.forum_pelypy, false);
		}
	}
	
	/**
	 * Fills a nested comment row from a CourseDetail: endDate is the author, startDate the
	 * addressee, url the avatar, tag the time and school the text.
	 */
	private void bindCommentItem(View commentView,final MCThemeForumreply reply,final CourseDetail detail) {
		final LinearLayout commentLayout = (LinearLayout) commentView.findViewById(R.id.forum_context);
		commentLayout.setVisibility(View.VISIBLE);
		if (canReply) {
			commentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//回复
					String replyPerson = ((TextView)v.findViewById(R.id.user_name)).getText().toString();
					showReplyBox(" 回复：" + replyPerson, v, reply, detail);
				}
			});
		}
		TextView userName = (TextView) commentLayout.findViewById(R.id.user_name);
		userName.setText(detail.getEndDate());
		commentLayout.findViewById(R.id.forum_pely)
				.setVisibility(View.VISIBLE);
		TextView replyName = (TextView) commentLayout.findViewById(R.id.forum_pely_user_name);
		replyName.setText(detail.getStartDate());
		replyName.setVisibility(View.VISIBLE);
		CircleImageView icon = (CircleImageView) commentLayout.findViewById(R.id.hand_image);
		icon.setImageUrl(detail.getUrl());
		TextView timeTextView = (TextView) commentLayout
				.findViewById(R.id.forum_pely_context_time);
		timeTextView.setText(detail.getTag());
		TextView replyContent = (TextView) commentLayout.findViewById(R.id.forum_reply_context);
		replyContent.setText(detail.getSchool());
	}
	
	private void refreshAdapter() {
		//加个延时，刷新适配器
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				replyAdapter.notifyDataSetChanged();
			}
		}, 100);
	}
	
	/**
	 * Makes the "+1" view visible and starts its animation; the like handler hides it again.
	 */
	public void showZanAnimation(TextView target) {
		Animation andOneAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.animation_andone);
		target.setVisibility(View.VISIBLE);
		target.setAnimation(andOneAnimation);
	}
}
