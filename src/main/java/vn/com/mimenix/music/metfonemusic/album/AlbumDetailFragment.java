/*
 * Shows one album's songs under a player row, followed by a titled section of similar albums. The
 * album arrives in the arguments either as an Album or as a home slide, and createAdapter picks
 * one of three paths. A slide, or an album with a non-zero id, loads songs from "album/song". An
 * album with id 0 already carries its song list, which is shown and played directly. Loaded songs
 * are stamped with the album picture and id and played unless the current song already belongs to
 * this album. The same adapter is then pointed at "album/similar". A broadcast receiver,
 * registered from onResume until onPause, leaves the screen when playback has no current song.
 */
package vn.com.mimenix.music.metfonemusic.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.base.ActionBarOverlayFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.prefs.parser.ItemTypeResolver;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerManager;
import vn.com.mimenix.music.metfonemusic.songPlayer.PlayerService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.analytics.Analytics;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;

public class AlbumDetailFragment extends ActionBarOverlayFragment {

    /**
     * Shared by createAdapter, loadSongs and loadSimilarAlbums. The loaders reconfigure this one
     * adapter in turn, so similar albums follow the songs in the same list.
     */
    private LoadMoreAdapter adapter;

    /**
     * readArguments sets at most one of album and slide. createAdapter treats a null album as
     * meaning the slide is present.
     */
    private Album album;
    private SlideHome slide;

    /**
     * Song index handed to playSongList for an album with id 0. The value 1000 makes createAdapter
     * skip starting playback and only show the list.
     */
    private int positionType = 0;

    /**
     * Set by the first broadcast this fragment receives, so that broadcast never closes the
     * screen; only later ones can.
     */
    private boolean hasReceivedBroadcast = false;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        adapter.setRequestParams(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                });
        adapter.setPadding(0);

        // With no album, slide must be set. Its item_id string is parsed as an integer, so a
        // non-numeric id throws NumberFormatException.
        if (album == null) {
            loadSongs(Integer.valueOf(slide.item_id));
        } else if (album.id == 0) {
            if (positionType != 1000) {
                PlayerManager.playSongList(album.listSong, positionType, getBaseActivity());
            }
            Song playerRow = new Song();
            playerRow.setViewType(R.string.type_song_detail_player);
            // The player row sits at index 0 ahead of the songs, so song i of listSong ends up at
            // adapter position i + 1.
            adapter.getItems().add(0, playerRow);
            adapter.getItems().addAll(album.listSong);
            adapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
            // Paging is off because the whole list is already local.
            adapter.setHasMore(false);
        } else {
            loadSongs(album.id);
        }
        return adapter;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance(getActivity()).trackScreen("FragmentAlbumDetail");

        // Read before super.initViews() so album, slide and positionType are set before the base
        // setup and createAdapter use them.
        readArguments();
        super.initViews();
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(PlayerService.ACTION_SONG_CHANGED);
        intentFilter.addAction(PlayerService.ACTION_PLAY_STATE_CHANGED);
        // Listens for both song-change and play-state broadcasts while the fragment is resumed.
        getActivity().registerReceiver(playerReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That error is caught and only printed, so onPause still reaches super.
            getActivity().unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "album_detail" wins over "slide": when both keys are present, slide stays null.
            // positionType falls back to 0 if "position type" is absent.
            if (bundle.getSerializable("album_detail") != null) {
                album = (Album) bundle.getSerializable("album_detail");
                positionType = bundle.getInt("position type");
            } else if (bundle.getSerializable("slide") != null) {
                slide = (SlideHome) bundle.getSerializable("slide");
            }
        }
    }

    @Override
    public boolean handleArguments(Bundle args) {
        boolean handled = false;
        if (args.getSerializable("album_detail") != null) {
            Album newAlbum = (Album) args.getSerializable("album_detail");
            // When the screen was opened from a slide, album is null, so any incoming album is
            // opened.
            if (album != null && album.id == newAlbum.id) {
                ((MainActivity) getActivity()).showMessage(R.string.you_showing_this_album);
                handled = true;
            } else {
                getArguments().putSerializable("album_detail", newAlbum);
                initViews();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Points the shared adapter at "album/song" with the album id and parses every object as a
     * Song in the in-album row type. The listener below handles the first result.
     */
    private void loadSongs(int albumId) {
        adapter.setHasMore(true)
                .setUrl("album/song")
                .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(albumId))))
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Song.class;
                    }

                    @Override
                    public int getModelType(BaseModel model) {
                        return R.string.type_song_in_album;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItemCount,
                                         ApiResponse response) {
                        // With zero songs, the screen is popped off the back stack and an error
                        // message is shown.
                        if (totalItemCount > 0) {
                            ArrayList<Song> listCurrentPlayer = new ArrayList<>();
                            if (album != null) {//album, them link picture vao list cac bai cua album de load tren player
                                for (int i = 0; i < adapter.getDataCount(); i++) {
                                    // Rows that are not Song instances are skipped.
                                    // listCurrentPlayer keeps adapter order, which is the order
                                    // playback follows from index 0.
                                    if (adapter.getItem(i) instanceof Song) {
                                        ((Song) adapter.getItem(i)).thumbInAlbum = album.thumb_url_large;
                                        ((Song) adapter.getItem(i)).idInAlbum = album.id;
                                        ((Song) adapter.getItem(i)).type = "album";
                                        ((Song) adapter.getItem(i)).thumb_url_album = album.thumb_url_large;
                                        listCurrentPlayer.add((Song) adapter.getItem(i));
                                    }
                                }
                            } else {//slide, them link picture vao list cac bai cua album de load tren player
                                // In the slide case, the album id is parsed again from item_id,
                                // the same value that was passed to loadSongs.
                                for (int i = 0; i < adapter.getDataCount(); i++) {
                                    if (adapter.getItem(i) instanceof Song) {
                                        ((Song) adapter.getItem(i)).thumbInAlbum = slide.thumbLarge;
                                        ((Song) adapter.getItem(i)).idInAlbum = Integer.parseInt(slide.item_id);
                                        ((Song) adapter.getItem(i)).type = "album";
                                        ((Song) adapter.getItem(i)).thumb_url_album = slide.thumbLarge;
                                        listCurrentPlayer.add((Song) adapter.getItem(i));
                                    }
                                }
                            }
                            // For example, if the current song has idInAlbum 12 and this album is
                            // 12, playback is left alone. If it has 7, the new list starts at
                            // index 0.
                            if (album != null) {
                                if (PlayerManager.getCurrentSong() == null || PlayerManager
                                        .getCurrentSong().idInAlbum != album.id) {
                                    //tu choi phat lai song detail hien tai
                                    PlayerManager.playSongList(listCurrentPlayer, 0, getBaseActivity());
                                }
                            } else {
                                if (PlayerManager.getCurrentSong() == null || PlayerManager
                                        .getCurrentSong().idInAlbum != Integer.parseInt(slide.item_id)) {
                                    PlayerManager.playSongList(listCurrentPlayer, 0, getBaseActivity());
                                }
                            }
                            //Set album type in first item
                            Song playerRow = new Song();
                            // Added after the songs are stamped and queued, at index 0, which
                            // shifts every song row down by one.
                            playerRow.setViewType(R.string.type_album_detail_player);
                            adapter.getItems().add(0, playerRow);
                            adapter.notifyItemInserted(0);
                            recyclerView.scrollToPosition(0);
                            // The similar-albums request starts only after the songs have loaded,
                            // so it reuses the adapter once the song rows are in place.
                            loadSimilarAlbums(albumId);
                        } else {
                            ((MainActivity) getContext()).getSupportFragmentManager()
                                    .popBackStack();
                            ((MainActivity) getContext()).showMessage(R.string.show_error);
                        }
                    }
                });
    }

    private void loadSimilarAlbums(int albumId) {
        // Captured before the request as the current row count, player row plus songs. The section
        // title is inserted at this index, right after those rows.
        final int position = adapter.getDataCount();
        adapter.setHasMore(true).setUrl("album/similar")
                .setExtraParams(RequestManager.toParams(Param.of("id", String.valueOf(albumId))))
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getOffset() {
                        return 0;
                    }
                })
                .setItemTypeResolver(new ItemTypeResolver() {
                    @Override
                    public Class getModelClass(JSONObject object) {
                        return Album.class;
                    }
                })
                .setLoadStateListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int totalItemCount,
                                         ApiResponse response) {
                        // The title is added only when albums came back. In every case paging
                        // stops after this single page.
                        if (success && totalItemCount > 0) {
                            adapter.getItems()
                                    .add(position, new HomeGroupTitle(
                                            getString(R.string.similar_genre),
                                            similarAlbumClickListener, R.color.white, true
                                    ));
                            adapter.notifyItemInserted(position);
                        }
                        adapter.setHasMore(false);
                    }
                });
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After the first broadcast, any broadcast that arrives while no song is current
            // leaves the screen through a back press.
            if (PlayerManager.getCurrentSong() == null && hasReceivedBroadcast) {
                getBaseActivity().onBackPressed();
            } else {
                hasReceivedBroadcast = true;
            }
        }
    };

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    private View.OnClickListener similarAlbumClickListener = new View.OnClickListener() {

        // Opens the similar-albums list with this fragment's own arguments, so it reads the same
        // "album_detail" entry. When the screen came from a slide, that key is absent and
        // SimilarAlbumFragment shows its no-content message.
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).pushFragment(new SimilarAlbumFragment(), getArguments());
        }
    };

}
