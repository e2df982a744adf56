/*
 * getCommentList takes uid, newer, older, token and size, returning a CommentDTO.
 */
package com.calrino.network.api;

import com.calrino.data.CommentDTO;

public interface IGetCommentList {
	CommentDTO getCommentList(String uid, String newer,String older, String token, String size);
}
