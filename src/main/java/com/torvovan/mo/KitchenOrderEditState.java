/*
 * Three independent flags, all false on creation. KitchenOrder.isEditReservationOrder only ever
 * sets them to true, so clearing a flag takes an explicit setter call with false.
 */
package com.torvovan.mo;

import java.io.Serializable;

/**
 * Which fields of a reservation order were changed by an edit.
 */
public class KitchenOrderEditState implements Serializable {
    /**
     * A fixed value keeps Java serialization from deriving a new one when the class changes in a
     * compatible way.
     */
    private static final long serialVersionUID = 1L;

    private boolean appointmentOrderNoEditState;
    private boolean remarkEditState;
    private boolean takeMsgEditState;

    public KitchenOrderEditState() {
    }

    public boolean isAppointmentOrderNoEditState() {
        return appointmentOrderNoEditState;
    }

    public void setAppointmentOrderNoEditState(boolean appointmentOrderNoEditState) {
        this.appointmentOrderNoEditState = appointmentOrderNoEditState;
    }

    public boolean isRemarkEditState() {
        return remarkEditState;
    }

    public void setRemarkEditState(boolean remarkEditState) {
        this.remarkEditState = remarkEditState;
    }

    public boolean isTakeMsgEditState() {
        return takeMsgEditState;
    }

    public void setTakeMsgEditState(boolean takeMsgEditState) {
        this.takeMsgEditState = takeMsgEditState;
    }
}
