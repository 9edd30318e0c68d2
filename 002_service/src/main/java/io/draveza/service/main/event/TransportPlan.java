/*
 * Holds a per-sequence transport strategy parsed from a letter string, plus a kind and a deadline
 * that onTick advances. Kind 2 plans take a deadline relative to construction time, kind 1 counts
 * its deadline down once per tick, and kind 3 compares it with the session's appVersionCode.
 * register hands the plan to ConfigManager, and markPending sets a flag that the next onTick
 * clears.
 */
package io.draveza.service.main.event;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;

public class TransportPlan {

    private long deadline, lastUpdated;
    private int kind;
    private String strategyText;
    private int[] strategy;
    private boolean pending = false;

    public TransportPlan(int kind, int deadline) {
        this.kind = kind;
        // strategyText starts empty rather than null while strategy stays null, so
        // getTransportStrategy returns 0 for every sequence.
        this.strategyText = "";
        // kind 2 takes its deadline relative to the current time
        if (kind == 2) this.deadline = System.currentTimeMillis() + deadline;
        else this.deadline = deadline;
    }

    public TransportPlan(String transferStrategy, int kind, long deadline) {
        this.kind = kind;
        // For example, a deadline of 5000 given at time T becomes T + 5000.
        if (kind == 2) this.deadline = System.currentTimeMillis() + deadline;
        else this.deadline = deadline;
        setTransferStrategy(transferStrategy);
    }

    public void markPending() {
        this.pending = true;
    }

    /**
     * Each character maps to one slot: 'o' gives 1, 'w' gives 2, 'x' gives 3, anything else 0, so
     * "oxw" becomes [1, 3, 2]. A null argument throws on length(), and the exception is reported,
     * not rethrown.
     */
    public void setTransferStrategy(String strategyText) {
        try {
            this.strategyText = strategyText;
            if (this.strategyText.length() > 0) {
                this.strategy = new int[this.strategyText.length()];
                for (int i = 0; i < this.strategyText.length(); i++) {
                    if (this.strategyText.charAt(i) == 'o') this.strategy[i] = 1;
                    else if (this.strategyText.charAt(i) == 'w') this.strategy[i] = 2;
                    else if (this.strategyText.charAt(i) == 'x') this.strategy[i] = 3;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setTransperStrategy", e);
        }
    }

    /**
     * Kind 1 with deadline 3 reaches 0 after three ticks and switches to kind 0. A kind 1 deadline
     * that starts at 0 or below only goes further negative, and kind 2 is left unchanged.
     */
    public void onTick() {
        if (getKind() == 1) {
            deadline--;
            if (deadline == 0) setKind(0);
        } else if (getKind() == 3) {
            SessionManager session = SessionManager.getInstance();
            // Once the app version code is greater than the stored value, kind and deadline both
            // reset to 0.
            if (session.appVersionCode > getDeadline()) {
                setKind(0);
                deadline = 0;
            }
        }
        // Cleared on every tick whatever the kind.
        pending = false;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void register() {
        ConfigManager.getInstance().addPlan(this);
    }

    public boolean isPending() {
        return pending;
    }

    public int getKind() {
        return kind;
    }

    public String getStrategyText() {
        return strategyText;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public long getDeadline() {
        return deadline;
    }

    /**
     * Out-of-range sequences give 0; with "oxw", sequence 5 returns 0. A negative sequence throws
     * inside the try, is reported, and also returns 0.
     */
    public int getTransportStrategy(int sequence) {
        try {
            if (strategy == null || strategy.length <= sequence) return 0;
            return strategy[sequence];
        } catch (Exception e) {
            ErrorReporter.reportException("getTransportStrategy", e);
        }
        return 0;
    }
}
