/*
 * Binds ProfileV2 rows for a RecyclerView on top of DefaultPgListAdapter. Each content row
 * inflates the divider user layout into a VHUserList, and binding hands the row's profile, or
 * null, to VHUserList.setupView together with the stored context.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.view.viewholder.VHUserList;

public class UserListAdapterV2 extends DefaultPgListAdapter<ProfileV2> {

	Context mContext;

	public UserListAdapterV2(Context context, Class vhClass) {
		super(context, vhClass);
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		View v = getInflater().inflate(R.layout.user_item_element_with_divider, parent, false);
		RecyclerView.ViewHolder vh = new VHUserList(v);
		return vh;
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A position equal to the data size yields null instead of an out-of-range lookup, so
        // setupView must cope with a null profile for that slot.
        ProfileV2 data = (getData().size() == position ? null : getData().get(position));
        VHUserList userListVH = (VHUserList) holder;
        VHUserList.setupView(mContext, userListVH, data);
    }
}
