/*
 * Adapts a Playlist to a RecyclerView: the row count and each binding read the playlist held in
 * one field, and setPlaylist swaps that field and then redraws every row. Each RowHolder registers
 * itself as its row's click and context-menu listener, so both events reach the two listeners
 * given at construction with the holder's current adapter position. The row layout is passed in,
 * but binding needs it to hold row_title and row_description text views, or setText fails on a
 * null view.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist: each shows its track's title and description, and the current track's
 * row is activated. A tap and a row's context menu go to the listeners with the track index.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

	public interface ItemClickListener {
		void onItemClick(int trackIndex);
	}

	public interface ContextMenuListener {
		void onCreateContextMenu(ContextMenu menu, int trackIndex);
	}

	private final LayoutInflater inflater;
	private final ItemClickListener itemClickListener;
	private final ContextMenuListener contextMenuListener;
	private Playlist playlist;
	private final int rowLayoutRes;

	public PlaylistAdapter(Context context, ItemClickListener itemClickListener, ContextMenuListener contextMenuListener,
			Playlist playlist, int rowLayoutRes) {
		inflater = LayoutInflater.from(context);
		this.itemClickListener = itemClickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	/**
	 * Unlike onBindViewHolder, this checks for a missing playlist and returns null instead of
	 * throwing.
	 */
	public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// The new list may differ in size and order, so every row is rebound rather than only the
		// changed ones.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Zero rows while no playlist is set, so RecyclerView never calls onBindViewHolder, which
		// reads the playlist without a null check.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent lets the row root's layout params apply, and false leaves attaching
		// the row to RecyclerView.
		return new RowHolder(inflater.inflate(rowLayoutRes, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item.title);
		holder.description.setText(item.description);
		// The activated state is set only when a row is bound, so a change of current track shows
		// only after the rows are rebound.
		holder.itemView.setActivated(playlist.isCurrentIndex(position));
	}

	class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView description;

		RowHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			description = (TextView) row.findViewById(R.id.row_description);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data is
			// changing, and it is passed on as it is.
			itemClickListener.onItemClick(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			contextMenuListener.onCreateContextMenu(menu, getAdapterPosition());
		}
	}
}
