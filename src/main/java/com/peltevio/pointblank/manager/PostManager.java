/*
 * Keeps an in-memory map from client-side integer IDs to posts. addPost gives out IDs 0, 1, 2 in
 * order, and updatePostByClientPostId overwrites the post under any ID.
 */
package com.peltevio.pointblank.manager;

import android.util.SparseArray;

import com.peltevio.pointblank.model.interfaces.IPost;

public class PostManager {

    public static final int INVALID_POST_ID = -1;

    private SparseArray<IPost> clientPostIdToPost;
    private int nextKey;

    public PostManager() {
        clientPostIdToPost = new SparseArray<>();
        nextKey = 0;
    }

    public void updatePostByClientPostId(int clientPostId, IPost newPost) {
        clientPostIdToPost.put(clientPostId, newPost);
    }

    public int addPost(IPost post) {
        clientPostIdToPost.put(nextKey, post);

        return nextKey++;
    }
}
