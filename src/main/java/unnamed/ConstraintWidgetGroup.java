/*
 * Keeps an ordered list of child ConstraintWidget objects; the overrides of b, D and a call the
 * superclass version and then make a call on each child. addChild and removeChild keep each
 * child's a(...) link in step with the list. layoutAll runs D() on this group and then, depth
 * first, on nested groups.
 */
package unnamed;

import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ConstraintWidgetGroup extends ConstraintWidget {

    protected ArrayList<ConstraintWidget> children = new ArrayList<ConstraintWidget>();

    @Override
    public void f() {
        // The list is emptied before super.f() runs, and a(null) is not called on the former
        // children.
        children.clear();
        super.f();
    }

    public void addChild(ConstraintWidget widget) {
        children.add(widget);
        // The widget is first removed from the group its j() returns, so it sits in one group's
        // list only; j() must be null or a ConstraintWidgetGroup, or the cast throws
        // ClassCastException.
        if (widget.j() != null) {
            ConstraintWidgetGroup previous = (ConstraintWidgetGroup) widget.j();
            previous.removeChild(widget);
        }
        widget.a(this);
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        widget.a((ConstraintWidget) null);
    }

    // returns the outermost aa ancestor, including this group itself
    public aa getRootContainer() {
        // Walks up the j() chain and keeps the last aa seen, so the highest one wins; returns null
        // when neither this group nor any ancestor is an aa.
        ConstraintWidget widget = j();
        aa layout = null;
        if (this instanceof aa) {
            layout = (aa) this;
        }
        while (widget != null) {
            ConstraintWidget parent = widget.j();
            if (widget instanceof aa) {
                layout = (aa) widget;
            }
            widget = parent;
        }
        return layout;
    }

    @Override
    public void b(int x, int y) {
        super.b(x, y);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = children.get(i);
            widget.b(u(), v());
        }
    }

    @Override
    public void D() {
        super.D();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                ConstraintWidget widget = children.get(i);
                widget.b(s(), t());
                if (!(widget instanceof aa)) {
                    widget.D();
                }
            }
        }
    }

    public void layoutAll() {
        D();

        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                ConstraintWidget widget = children.get(i);
                // The recursion reaches groups at every depth, while D() itself only recurses
                // through non-aa children.
                if (widget instanceof ConstraintWidgetGroup) {
                    ((ConstraintWidgetGroup) widget).layoutAll();
                }
            }
        }
    }

    @Override
    public void a(t metrics) {
        super.a(metrics);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = children.get(i);
            widget.a(metrics);
        }
    }

    public void clearChildren() {
        children.clear();
    }
}
