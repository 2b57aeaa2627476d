/*
 * A slide-up panel that lists notification items: a bottom container holding a list animates up on
 * show and down on hide, while the layout's own visibility records whether the panel is open. The
 * adapter is created lazily on the first addItem or setItems call, or injected with setAdapter,
 * and addItem also opens the panel. Taps on the top area or the header close the panel. An item
 * tap runs the item's own action, marks it read, then reaches the optional external listener.
 */
package com.peltafen.widget.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltafen.animation.GeneralAnimationUtils;
import com.peltafen.animation.OnAnimationEnd;
import com.peltafen.base.base.BaseActivity;

import java.util.List;

import unnamed.R;
import unnamed.UiUtils;

public class NotifyCommandLayout extends RelativeLayout implements AdapterView.OnItemClickListener
{
	private BaseActivity activity;
	private View container;
	private ListView listView;
	private NotifyListAdapter adapter;
	private RelativeLayout rootLayout;
	public AdapterView.OnItemClickListener itemClickListener;

	public NotifyCommandLayout(Context context)
	{
		super(context);
		initView();
	}

	public NotifyCommandLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public NotifyCommandLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView()
	{
		// Whatever UiUtils.getActivity returns must be a BaseActivity, or null, or this cast
		// throws.
		activity = (BaseActivity) UiUtils.getActivity(getContext());

		// Inflating with this as root returns this same view, so the cast holds and rootLayout
		// refers to this panel.
		rootLayout = (RelativeLayout) RelativeLayout.inflate(getContext(), R.layout.notify_command_layout, this);
		container = rootLayout.findViewById(R.id.NotifyCommandLayout_layout_bottom);
		rootLayout.findViewById(R.id.layout_notify_command_top).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();
			}
		});

		rootLayout.findViewById(R.id.NotifyCommandLayout_layout_header).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();
			}
		});

		listView = findViewById(R.id.NotifyCommandLayout_listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Called by addItem, setItems and setItemsAndShow, so none of them need a prior setAdapter.
	 */
	private void ensureAdapter()
	{
		if (adapter == null)
		{
			adapter = new NotifyListAdapter(activity);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * The new item goes to the top and the returned count includes it; adding to 2 items returns
	 * 3.
	 */
	public int addItem(NotifyItem item)
	{
		ensureAdapter();
		int itemCount = adapter.addItemFirst(item);
		show();
		return itemCount;
	}

	/**
	 * Works with no adapter yet, and the panel still hides.
	 */
	public void clear()
	{
		if (adapter != null)
		{
			adapter.clear();
		}
		hide();
	}

	public int getItemCount()
	{
		return adapter == null ? 0 : adapter.getCount();
	}

	public NotifyListAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * The layout stays VISIBLE until the slide-down animation ends, so during it isOpen reports
	 * true and show returns early.
	 */
	public void hide()
	{
		if (getVisibility() == View.GONE)
		{
			return;
		}

		GeneralAnimationUtils.moveViewToDown(activity, container, new OnAnimationEnd()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				NotifyCommandLayout.this.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Having no adapter counts as empty.
	 */
	public boolean isEmpty()
	{
		return adapter == null ? true : adapter.isEmpty();
	}

	public boolean isOpen()
	{
		return getVisibility() == View.VISIBLE;
	}

	public void setAdapter(NotifyListAdapter adapter)
	{
		this.adapter = adapter;
		listView.setAdapter(this.adapter);
	}

	/**
	 * Fills the list without opening the panel; a null list keeps the current rows because the
	 * adapter ignores null.
	 */
	public void setItems(List<NotifyItem> items)
	{
		ensureAdapter();
		adapter.setItems(items);
	}

	public void setItemsAndShow(List<NotifyItem> items, boolean show)
	{
		ensureAdapter();
		adapter.setItems(items);
		if (show)
		{
			show();
		}
	}

	public void setOnItemClickListener2(AdapterView.OnItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The panel is made visible before animating, because the container cannot be seen sliding up
	 * while its parent is GONE.
	 */
	public void show()
	{
		if (getVisibility() == View.VISIBLE)
		{
			return;
		}
		setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		GeneralAnimationUtils.moveViewToTop(activity, container, new OnAnimationEnd()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				NotifyCommandLayout.this.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * When the visibility is INVISIBLE, neither branch matches and nothing happens.
	 */
	public void toggle()
	{
		if (getVisibility() == VISIBLE)
		{
			hide();
		}
		else if (getVisibility() == GONE)
		{
			show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The item's own clickAction runs first, then the read flag is set, then the external
		// listener is called.
		NotifyItem item = (NotifyItem) parent.getItemAtPosition(position);
		if (item.clickAction != null)
		{
			item.clickAction.onClick(view);
		}
		item.read = true;
		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
