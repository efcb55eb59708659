/*
 * Browses the iPod media database through the AIDL service held by the host IPodActivity, which
 * calls back into this fragment with new list items, titles, selection resets and full UI resets
 * once onAttach has registered it. Category buttons ask the service to load a category with -1,
 * while list clicks either descend into the clicked entry or, at track, audiobook and music-radio
 * levels, select it for playback and show the selection dialog. The back button's selected state
 * mirrors whether the service's current category differs from the category last chosen here.
 * Widgets must exist before checkSelected runs, which holds because onCreateView runs before
 * onStart.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarobex.ipodplayer.ipodaidl.CategoryInfo;
import com.brarobex.ipodplayer.ipodaidl.IIPodAidlInterface;
import com.brarobex.ipodplayer.ipodclient.ipodbeans.PlayListItem;
import com.brarobex.ipodplayer.ipodclient.ipodpresent.IPodMessageConstant;
import com.ts.ipodplayer.R;

import java.util.ArrayList;
import java.util.List;

public class IPodTrackBrowserFragment extends Fragment implements View.OnClickListener,
        IPodActivity.IPodTrackUpdateListener, AdapterView.OnItemClickListener {

    private final String TAG = "lh_list";
    private ListView mIPodTrackListview = null;
    private List<PlayListItem> mList = null;
    private IPodBaseAdapter mIPodBaseAdapter = null;
    /**
     * Category chosen by the user through the buttons. checkGobackButtonEnable compares it with
     * the service's current category.
     */
    private int mCategoryType = IPodMessageConstant.PLAYLIST;
    private int mOldCategoryType = 0;
    /**
     * Position of the previous list click, or -1 before the first one. Compared with the next
     * click to spot a repeated podcast or audiobook selection.
     */
    private int mPrevPosition = -1;

    /**
     * Given to the adapter to clear the highlight. At -2 it matches neither a list position (0 or
     * more) nor the initial mPrevPosition.
     */
    private final int INVAILD_POSITION = -2;

    private Button mBackButton = null;
    private Button mAlbumButton = null;
    private Button mTrackButton = null;
    private Button mArtistButton = null;
    private Button mPlaylistButton = null;
    private Button mReturnButton = null;
    private TextView mTrackTitleTextView = null;
    private TextView mCategoryTextView = null;

    @Override
    public void onAttach(Activity context) {
        Log.i(TAG, "[IPodTrackBrowserFragment]onAttach enter");
        // Registering here means the activity's list and title callbacks reach this fragment from
        // attach onward, even before any view exists.
        IPodActivity activity = (IPodActivity) getActivity();
        activity.setIPodTrackUpdateListener(this);

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]onCreate enter");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]onCreateView enter...");
        View view = inflater.inflate(R.layout.fragment_ipod_playlist, container, false);

        initWidget(view);
        setWidgetListener();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    /**
     * Runs on every onStart, so each return to this fragment resets browsing to the playlist
     * category and drops any deeper level reached earlier.
     */
    void initData() {
        IPodActivity activity = (IPodActivity) getActivity();

        if (activity != null) {

            IIPodAidlInterface ipodService = activity.getIPodService();

            if (ipodService != null) {
                try {
                    mCategoryType = IPodMessageConstant.PLAYLIST;
                    ipodService.setTrackListByCategorySync(mCategoryType, -1);
                    // Only reached when the service call did not throw, so a RemoteException
                    // leaves the buttons showing the previous selection.
                    checkSelected();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The title view exists only after onCreateView, so the refresh is skipped if the view
            // has not been built.
            if (null != mTrackTitleTextView) {
                activity.refreshTitle();
            }
        }
    }

    /**
     * Clears the four main buttons, then selects one and sets the label. For COMPOSER, AUDIOBOOK,
     * GENRE, PODCAST or MUSICRADIO no case matches, so all four stay unselected and the label
     * keeps its earlier text.
     */
    void checkSelected() {  
        mPlaylistButton.setSelected(false);
        mAlbumButton.setSelected(false);
        mArtistButton.setSelected(false);
        mTrackButton.setSelected(false);
        switch (mCategoryType) {
            case IPodMessageConstant.PLAYLIST:
                mPlaylistButton.setSelected(true);
                mCategoryTextView.setText("Playlists");
                break;
            case IPodMessageConstant.ARTIST:
                mArtistButton.setSelected(true);
                mCategoryTextView.setText("Artists");
                break;
            case IPodMessageConstant.ALBUM:
                mAlbumButton.setSelected(true);
                mCategoryTextView.setText("Album");
                break;
            case IPodMessageConstant.TRACK:
                mTrackButton.setSelected(true);
                mCategoryTextView.setText("Songs");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]onResume enter");
    }

    @Override
    public void refreshListTitle(String title) {
        if (mTrackTitleTextView != null) {
            Log.i(TAG, "refreshListTitle:title = " + title);
            // Null and empty titles both end up as an empty label.
            if ("".equals(title) || title == null) {
                mTrackTitleTextView.setText("");
            } else {
                mTrackTitleTextView.setText(title);
            }
        } else {
            Log.w(TAG, "mTrackTitleTextView is null");
        }
    }

    @Override
    public void cancelSelectItem() {
        Log.i(TAG, "[IPodTrackBrowser]refreshSelectItem");
        if (mIPodBaseAdapter != null) {
            // Marks the highlight as cleared; the invalidate call then makes the list redraw so
            // the old highlight disappears.
            mIPodBaseAdapter.setSelectItem(INVAILD_POSITION);
            mIPodBaseAdapter.notifyDataSetInvalidated();
        } else {
            Log.w(TAG, "[IPodTrackBrowser]refreshSelectItem:IPodBaseAdapter = " + mIPodBaseAdapter);
        }
    }

    @Override
    public void refreshListItems(CategoryInfo[] categoryInfo) {
        Log.i(TAG, "[IPodTrackBrowserFragment]refreshListItems: call back to refresh listitems");
        // Rebuilds mList first. When the activity is gone, setDataSource creates nothing and the
        // adapter is not rebuilt either.
        setDataSource(categoryInfo);
        if (null != getActivity()) { 
            if (mIPodTrackListview != null) {
                // Builds a new adapter on every callback rather than updating the old one, then
                // scrolls back to the first row.
                mIPodBaseAdapter = new IPodBaseAdapter(getActivity(), mList);
                mIPodTrackListview.setAdapter(mIPodBaseAdapter);
                mIPodBaseAdapter.notifyDataSetChanged();
                mIPodTrackListview.setSelection(0);

            } else {
                Log.w(TAG, "[IPodTrackBrowserFragment]refreshListItems: mIPodTrackListview is null");
            }
        }
    }
    
    @Override
    public void resetTrackBrowserUI(){
        Log.i(TAG, "[IPodTrackBrowserFragment]resetTrackBrowserUI enter");
        refreshListTitle(null);
        if(mList != null){
            // Empties mList in place instead of replacing it, then notifies the current adapter
            // that built its rows from this list.
            mList.removeAll(mList);
            if (mIPodBaseAdapter != null) {
                mIPodBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]setUserVisibleHint: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
    }

    private void initWidget(View view) {

        mTrackTitleTextView = view.findViewById(R.id.ipod_tv_title);
        mBackButton = view.findViewById(R.id.btn_back);
        mBackButton.setSelected(false);
        mCategoryTextView = view.findViewById(R.id.ipod_tv_category);
        mAlbumButton = view.findViewById(R.id.btn_category_album);
        mTrackButton = view.findViewById(R.id.btn_category_track);
        mArtistButton = view.findViewById(R.id.btn_category_artist);
        mPlaylistButton = view.findViewById(R.id.btn_category_playlist);
        mIPodTrackListview = view.findViewById(R.id.list_track);
        mReturnButton = view.findViewById(R.id.btn_return);
        // These category buttons have no fields, so they get their listener here. The four main
        // category buttons, back and return are wired in setWidgetListener, which must run after
        // this method has filled those fields.
        int[] otherCategoryIds = {R.id.btn_category_composer, R.id.btn_category_audiobook,
                R.id.btn_category_genre, R.id.btn_category_podcast, R.id.btn_category_music_radio};
        for (int id : otherCategoryIds) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void setWidgetListener() {
        mBackButton.setOnClickListener(this);
        mAlbumButton.setOnClickListener(this);
        mTrackButton.setOnClickListener(this);
        mArtistButton.setOnClickListener(this);
        mPlaylistButton.setOnClickListener(this);
        mReturnButton.setOnClickListener(this);
        mIPodTrackListview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a bound service, so even the return button needs the service to
        // be connected.
        IIPodAidlInterface ipodService = ((IPodActivity) getActivity()).getIPodService();
        if (ipodService != null) {
            // Clears back for every click. Only the btn_back case decides again whether it should
            // be on; after a category button it stays off.
            disableBackButton();
            try {
                switch (v.getId()) {
                    case R.id.btn_back:
                        android.util.Log.d("lh1", "btn_back");
                        
                        // After stepping back, the service's category may equal mCategoryType
                        // again, which turns the back button off.
                        ipodService.goBackSpace();
                        checkGobackButtonEnable();
                        break;
                    case R.id.btn_return:
                        IPodActivity activity = (IPodActivity) getActivity();
                        if (activity != null) {
                            activity.switchFragment(IPodActivity.IPODPLAYBACK_FRAGMENT_INDEX);
                        }
                        break;
                    case R.id.btn_category_playlist:
                        mCategoryType = IPodMessageConstant.PLAYLIST;
                        // The category buttons pass -1 where no list item was chosen, unlike
                        // onItemClick, which passes the clicked position.
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_artist:
                        mCategoryType = IPodMessageConstant.ARTIST;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_album:
                        mCategoryType = IPodMessageConstant.ALBUM;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_track:
                        mCategoryType = IPodMessageConstant.TRACK;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_composer:
                        mCategoryType = IPodMessageConstant.COMPOSER;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_audiobook:  
                        mCategoryType = IPodMessageConstant.AUDIOBOOK;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_genre:
                        mCategoryType = IPodMessageConstant.GENRE;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_podcast: 
                        mCategoryType = IPodMessageConstant.PODCAST;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    case R.id.btn_category_music_radio: 
                        mCategoryType = IPodMessageConstant.MUSICRADIO;
                        ipodService.setTrackListByCategorySync(mCategoryType, -1);
                        break;
                    default:
                        Log.i(TAG, "[IPodPlaybackFragment]onClick nothing");
                        break;
                }
                Log.i(TAG, "[IPodTrackBrowserFragment]onClick: categoryType = " + mCategoryType);
                // Also runs after the back and return clicks, redrawing the buttons for the
                // unchanged category. A RemoteException skips it, even though mCategoryType has
                // already changed.
                checkSelected();
                
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "[IPodTrackBrowserFragment]onClick: IPodService is null");
        }
    }

    private void disableBackButton() {
        Log.i(TAG, "[IPodTrackBrowserFragment]diableBackButton enter");
        if (mBackButton != null) {
            mBackButton.setSelected(false);
        }
    }
    
    private void enableBackButton(){
        Log.i(TAG, "[IPodTrackBrowserFragment]enableBackButton enter");
        if(mBackButton != null){
            mBackButton.setSelected(true);
        }
    }
    
    /**
     * Selects back and returns true only when the service's current category differs from
     * mCategoryType. For example, with mCategoryType ARTIST, a reported ARTIST turns back off,
     * while any other category turns it on. A RemoteException leaves it off and returns false.
     */
    private boolean checkGobackButtonEnable() {
        boolean isEnable = false;
        IIPodAidlInterface ipodService = ((IPodActivity) getActivity()).getIPodService();
        if (ipodService == null) {
            disableBackButton();
            Log.i(TAG, "[IPodTrackBrowserFragment]checkGobackButtonEnable: IPodService is null");
            return isEnable;
        }
        if (mBackButton != null) {
            try {
                int currentCategoryType = ipodService.getCurrentDBCategoryTypeSync();
                Log.i(TAG, "[IPodTrackBrowserFragment]checkGobackButtonEnable: mCategoryType = " + mCategoryType
                        + ", currentCategoryType = " + currentCategoryType);
                if (currentCategoryType == mCategoryType) {
                    disableBackButton();
                } else {
                    enableBackButton();
                    isEnable = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.i(TAG, "[IPodTrackBrowserFragment]checkGobackButtonEnable: IPodService is null");
        }
        Log.i(TAG, "[IPodTrackBrowserFragment]checkGobackButtnonEnable: isEnable = " + isEnable);
        return isEnable;
    }

    /**
     * Reads mPrevPosition before onItemClick updates it. A podcast clicked at position 4 and then
     * at 4 again gives true; at 5 it gives false, as does any other media type.
     */
    private boolean isSamePodcastOrAudiobook(int mediatype, int position) {
        boolean isSame = false;
        if ((IPodMessageConstant.MEDIA_TYPE_PODCAST == mediatype
                || IPodMessageConstant.MEDIA_TYPE_AUDIOBOOK == mediatype)
                && (position == mPrevPosition)) {
            isSame = true;
        }
        Log.i(TAG, "[IPodTrackBrowserFragment]isSamePodcastOrAudiobook: isSame = " + isSame);
        return isSame;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IPodActivity activity = ((IPodActivity) getActivity());
        IIPodAidlInterface ipodService = activity.getIPodService();

        Log.i(TAG, "click position = " + position + ", Previous click Position = " +  mPrevPosition);
        
        if (ipodService != null && position >= 0) {
            
            // Highlights the row before the service calls, so it stays highlighted even if a call
            // throws.
            mIPodBaseAdapter.setSelectItem(position);
            mIPodBaseAdapter.notifyDataSetInvalidated();
            try {
                int categoryType = ipodService.getCurrentDBCategoryTypeSync() ;
                Log.i(TAG, "categoryType = " + categoryType);
                // Switches on the service's category, not mCategoryType, because after descending
                // the two can differ.
                switch (categoryType) {
                    // TRACK and AUDIOBOOK fall through to MUSICRADIO: at these levels a click
                    // selects an item to play instead of opening a sub-list.
                    case IPodMessageConstant.TRACK:

                    case IPodMessageConstant.AUDIOBOOK:

                    case IPodMessageConstant.MUSICRADIO: {
                        ipodService.setCurrentSelectionInCateory(position);
                        activity.showTrackSelectionDialog(true);
                        // Read after the selection has been set in the service.
                        int mediaType = ipodService.getCurrentTrackMediaTypeSync();
                        // Read before setStopState(true) below, so it reflects the state from
                        // before this selection.
                        boolean isStop =  activity.isStopPreviousStatus();

                        // Clicking the same podcast or audiobook item again,
                        // or selecting after a stop, sets the dialog time out.
                        if (isSamePodcastOrAudiobook(mediaType, position) || isStop) {
                            activity.setTrackSelectionDialogTimeout(isStop);
                        }
                        activity.setStopState(true);
                    }
                    break;
                    
                    default:
                        // Other categories descend: the clicked position selects the entry whose
                        // sub-list the service loads next.
                        ipodService.setTrackListByCategorySync(categoryType, position);
                        break;
                }
                checkGobackButtonEnable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }    
        } else {
            Log.i(TAG, "[IPodTrackBrowserFragment]onClick: IPodService is null");
        }
        // Updated even when the service is missing or the position is negative, so the next repeat
        // check compares against this click.
        mPrevPosition = position;
    }

    private void setDataSource(CategoryInfo[] categoryInfo) {
        Log.i(TAG, "[IPodTrackBrowserFragment]setDataSource enter");
        IPodActivity activity = ((IPodActivity) getActivity());
        if (activity != null) {
            // A null array leaves an empty list.
            mList = new ArrayList<PlayListItem>();
            if (null != categoryInfo) {
                Log.i(TAG, "[IPodTrackBrowserFragment]setDataSource: categoryInfo length = " + categoryInfo.length);
                for (int i = 0; i < categoryInfo.length; ++i) {
                    // Row labels are numbered from 1, so three records are labelled "1", "2", "3".
                    mList.add(new PlayListItem((i+1)+"", new String(categoryInfo[i].getRecordInfo())));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "(life)[IPodTrackBrowserFragment]onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
}
