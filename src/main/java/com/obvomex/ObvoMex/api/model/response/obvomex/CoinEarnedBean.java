/*
 * Carries coin amounts for each kind of user action, such as logging in, liking, commenting,
 * sharing, watching a video or reading an article. Each value is a plain int with a getter and a
 * setter. A key that is missing from the response leaves its field at Java's default of 0.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class CoinEarnedBean {

	@Expose
	private int initial_login ;
	@Expose

	private int daily_login ;
	@Expose

	private int like ;
	@Expose

	private int comment ;
	@Expose

	private int post_in_forum ;
	@Expose

	private int another_user_like_ur_comment ;
	@Expose

	private int share ;
	@Expose

	private int watch_video ;
	@Expose

	private int read_article ;
	@Expose

	private int listen_to_song ;
	@Expose
	private int click_merch ;
	/**
	 * These getters and setters only read and write the fields. They do no checks, so negative or
	 * zero amounts pass through unchanged.
	 */
	public int getInitial_login() {
		return initial_login;
	}
	public void setInitial_login(int initial_login) {
		this.initial_login = initial_login;
	}
	public int getDaily_login() {
		return daily_login;
	}
	public void setDaily_login(int daily_login) {
		this.daily_login = daily_login;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getComment() {
		return comment;
	}
	public void setComment(int comment) {
		this.comment = comment;
	}
	public int getPost_in_forum() {
		return post_in_forum;
	}
	public void setPost_in_forum(int post_in_forum) {
		this.post_in_forum = post_in_forum;
	}
	public int getAnother_user_like_ur_comment() {
		return another_user_like_ur_comment;
	}
	public void setAnother_user_like_ur_comment(int another_user_like_ur_comment) {
		this.another_user_like_ur_comment = another_user_like_ur_comment;
	}
	public int getShare() {
		return share;
	}
	public void setShare(int share) {
		this.share = share;
	}
	public int getWatch_video() {
		return watch_video;
	}
	public void setWatch_video(int watch_video) {
		this.watch_video = watch_video;
	}
	public int getRead_article() {
		return read_article;
	}
	public void setRead_article(int read_article) {
		this.read_article = read_article;
	}
	public int getListen_to_song() {
		return listen_to_song;
	}
	public void setListen_to_song(int listen_to_song) {
		this.listen_to_song = listen_to_song;
	}
	public int getClick_merch() {
		return click_merch;
	}
	public void setClick_merch(int click_merch) {
		this.click_merch = click_merch;
	}
	


	
}
