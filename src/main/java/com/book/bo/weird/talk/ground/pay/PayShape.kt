/*
 * Models a payment channel for the payment list; subclasses supply every value.
 */
package com.book.bo.weird.talk.ground.pay

/** A pay channel in the payment list; payTypeName is sent to /pay as payType. */
abstract class PayShape {
    /**
     * Nullable, so a subclass may have no type name.
     */
    abstract val payTypeName: String?

    /** A channel row: payImg is "gopay" (the bundled Google icon) or an image URL. */
    abstract class NorPayShapeListItem : PayShape() {
        abstract val payImg: String
        abstract val payName: String
    }
}
