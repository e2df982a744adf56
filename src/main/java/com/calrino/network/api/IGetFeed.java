/*
 * getFeed takes six Strings, uid through weeklyFlag, and returns a FeedDTO.
 */
package com.calrino.network.api;

import com.calrino.data.FeedDTO;

public interface IGetFeed {
	FeedDTO getFeed(String uid, String token, String oldest,String newer,String list_count,String weeklyFlag);
}
