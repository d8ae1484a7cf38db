/*
 * Declares what the carousel code needs from its host screen: activity, coroutine scope, carousel
 * view, indicator, adapter and selected position. RemoteClickCoroutine reports a picked remote
 * through onRemoteSelected, and ScrollListener keeps the position and indicator in step.
 */
package app.remote.select;

import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleCoroutineScope;
import app.remote.model.RemoteItem;
import app.remote.ui.ListPresenter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import me.relex.circleindicator.CircleIndicator2;

/** A screen that shows the remotes carousel and takes the remote picked in it. */
public interface RemotesScreen {
    AppCompatActivity getActivity();

    ConstraintLayout getHelpDialogParentView();

    LifecycleCoroutineScope getScope();

    int getCurrRVPosition();

    /**
     * Takes the real item index unwrapped by AdapterWrapper, not the raw adapter position.
     */
    void setCurrRVPosition(int value);

    CircleIndicator2 getScrollIndicator();

    DiscreteScrollView getRemotesRV();

    View getTVQuestionMark();

    ListPresenter getRemoteSelectAdapter();

    void setRemoteSelectAdapter(ListPresenter adapter);

    void onRemoteSelected(RemoteItem remote);

    void onRemoteLongClick(RemoteItem remote, byte[] bytes);

    void openForm();
}
