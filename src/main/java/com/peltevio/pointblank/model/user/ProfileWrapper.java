/*
 * Holds a decoded profile response, with the profile inside a DataWrapper and paged lists of
 * posts, media, questions and public questions. Each getter returns its field as decoded.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import java.io.Serializable;

public class ProfileWrapper implements Serializable{

    DataWrapper<ProfileV2> profile;
    PgList<Post> posts;
    PgList<Post> media;
    PgList<Question> questions;
    PgList<QuestionFeedElt> public_questions;

    public IProfile getProfile(){
        // The profile envelope must be present, because getData is called on it without a null
        // check.
        return profile.getData();
    }

    public PgList<Post> getPosts(){
        return posts;
    }

    public PgList<Post> getMedia(){
        return media;
    }

    public PgList<Question> getQuestions(){
        return questions;
    }

    public PgList<QuestionFeedElt> getPublicQuestions(){
        return public_questions;
    }



}
