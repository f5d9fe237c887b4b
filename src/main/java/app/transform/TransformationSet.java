package app.transform;

import android.view.View;

import java.util.List;

/**
 *
 *
 *
 * Encapsulation of a set of sequential {@link ViewTransformation}s which
 * are applied one after another to the same view.
 *
 *
 * */
public class TransformationSet implements ViewTransformation {

    /**
     * Applied in list order with the same factor, so a later entry that sets the same property
     * overwrites an earlier one.
     */
    public List<ViewTransformation> transformations;

    public TransformationSet(List<ViewTransformation> transformations) {
        this.transformations = transformations;
    }

    @Override
    public void apply(float factor, View view) {
        for (ViewTransformation view_transformation : transformations) {
            view_transformation.apply(factor, view);
        }
    }

}
