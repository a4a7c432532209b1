/*
 * Stores four integer values read from a ConstraintWidget and one AnchorState per anchor, so they
 * can be refreshed later and written back to a widget. The constructor fixes which anchors are
 * tracked. readFrom refreshes those same entries, and applyTo writes the four values and each
 * anchor's target, margin, strength and gone margin back.
 */
package unnamed;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetState {
  private int left;
  private int top;
  private int width;
  private int height;
  public WidgetState(ConstraintWidget widget) {
    left = widget.m();
    top = widget.n();
    width = widget.o();
    height = widget.q();
    ArrayList<ConstraintAnchor> allAnchors = widget.C();
    int count = allAnchors.size();
    for (int i = 0; i < count; i++) {
      ConstraintAnchor anchor = allAnchors.get(i);
      anchors.add(new AnchorState(anchor));
    }
  }

  /**
   * Declared after the constructor, but Java runs field initializers before the constructor body,
   * so the list already exists when the constructor adds to it.
   */
  private ArrayList<AnchorState> anchors = new ArrayList<>();

  public void readFrom(ConstraintWidget widget) {
    left = widget.m();
    top = widget.n();
    width = widget.o();
    height = widget.q();
    int count = anchors.size();
    // Only entries created in the constructor are refreshed; anchors the widget gained later are
    // not added.
    for (int i = 0; i < count; i++) {
      AnchorState anchor = anchors.get(i);
      anchor.updateFrom(widget);
    }
  }

  public void applyTo(ConstraintWidget widget) {
    widget.f(left);
    widget.g(top);
    widget.h(width);
    widget.i(height);
    int count = anchors.size();
    for (int i = 0; i < count; i++) {
      AnchorState anchor = anchors.get(i);
      anchor.applyTo(widget);
    }
  }

  static class AnchorState {
    private ConstraintAnchor anchor;
    private ConstraintAnchor target;
    private int margin;
    private ConstraintAnchor.Strength strength;
    private int goneMargin;

    public AnchorState(ConstraintAnchor anchor) {
      this.anchor = anchor;
      target = anchor.g();
      margin = anchor.e();
      strength = anchor.f();
      goneMargin = anchor.h();
    }

    public void updateFrom(ConstraintWidget widget) {
      // The stored anchor is replaced by the one a(...) returns for its d() value on the given
      // widget. A null result resets the entry to no target, zero margins and STRONG strength.
      anchor = widget.a(anchor.d());
      if (anchor != null) {
        target = anchor.g();
        margin = anchor.e();
        strength = anchor.f();
        goneMargin = anchor.h();
      } else {
        target = null;
        margin = 0;
        strength = ConstraintAnchor.Strength.STRONG;
        goneMargin = 0;
      }
    }

    public void applyTo(ConstraintWidget widget) {
      // The stored target, margins and strength go onto the anchor that the passed widget returns
      // for the stored anchor's d() value, so a snapshot can be applied to another widget.
      ConstraintAnchor widgetAnchor = widget.a(anchor.d());
      widgetAnchor.a(target, margin, strength, goneMargin);
    }
  }
}
