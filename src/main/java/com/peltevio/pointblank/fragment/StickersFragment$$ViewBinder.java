/*
 * Binds and clears the sticker grid view for StickersFragment: bind looks up the required view
 * with id rvStickers, casts it to RecyclerView and stores it in mRecyclerView, and unbind nulls
 * that field.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class StickersFragment$$ViewBinder<T extends StickersFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
     View view;
     view = (View) finder.findRequiredView(source, R.id.rvStickers, "field 'mRecyclerView'");
     target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.rvStickers, "field 'mRecyclerView'");
   }

  @Override
  public void unbind(T target) {
     target.mRecyclerView = null;
   }

}
