/*
 * Base for home-screen cards: bind stores the view in the protected field before calling the
 * subclass's onBindView, so subclasses may read either the argument or the field.
 */
package app.analysis;

import android.view.View;

import com.pelvorix.android.pop.view.FileExplorerActivity;

public abstract class HomeBlock {

    protected FileExplorerActivity activity;
    protected View view;

    public HomeBlock(FileExplorerActivity activity) {
        this.activity = activity;
    }

    public void bind(View blockView) {
        view = blockView;
        onBindView(view);
    }

    protected abstract void onBindView(View blockView);
}
