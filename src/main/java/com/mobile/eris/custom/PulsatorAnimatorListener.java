package com.mobile.eris.custom;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * Animator listener shared by the pulsator and chart views, with kind choosing the behaviour and
 * also the type the group must be. Kind 1 needs a CirclePulsator and applies its start delay on
 * each repeat; kind 2 or any other value needs a ChartData and reapplies its pie chart when the
 * animation ends.
 */
public final class PulsatorAnimatorListener implements Animator.AnimatorListener {
    public final int kind;
    /**
     * Cast according to kind: CircleBorderPulsator for 0, CirclePulsator for 1, and ChartData for
     * any kind other than 0 or 1 on end; a group of another type throws ClassCastException in that
     * callback.
     */
    public final ViewGroup group;

    public PulsatorAnimatorListener(ViewGroup group, int kind) {
        this.kind = kind;
        this.group = group;
    }

    private final void ignoreCancel(Animator animator) {}

    private final void ignoreEnd(Animator animator) {}

    private final void ignoreRepeat(Animator animator) {}

    private final void ignoreStart(Animator animator) {}

    private final void ignoreBorderCancel(Animator animator) {}

    private final void ignoreBorderEnd(Animator animator) {}

    private final void ignoreBorderStart(Animator animator) {}

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 0: {
                int i = CircleBorderPulsator.pulseCount;
                ((CircleBorderPulsator) this.group).getClass();
                break;
            }
            case 1:
            case 2:
            default:
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ViewGroup viewGroup = this.group;
        switch (this.kind) {
            case 0: {
                int i = CircleBorderPulsator.pulseCount;
                ((CircleBorderPulsator) viewGroup).getClass();
                break;
            }
            case 1: {
                break;
            }
            default: {
                // On end the chart is reapplied from its own chart data to its pie chart view, so
                // the final state is redrawn once the animation stops.
                PieChartView tickPieChart = ((ChartData) viewGroup).pieChartView;
                ChartData.applyChart(tickPieChart.chart, tickPieChart);
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            case 1: {
                // Each repeat resets the animator's start delay to the pulsator's current
                // startDelay value.
                animator.setStartDelay(((CirclePulsator) this.group).startDelay);
                break;
            }
            case 0:
            default:
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0: {
                int i = CircleBorderPulsator.pulseCount;
                ((CircleBorderPulsator) this.group).getClass();
                break;
            }
            case 1:
            case 2:
            default:
                break;
        }
    }
}
