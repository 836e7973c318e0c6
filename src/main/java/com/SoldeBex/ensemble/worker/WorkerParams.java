/*
 * Declares paired getters and setters for a worker's enabled flag, scale, name, title, comment,
 * weight and units; implementers own the storage and any validation.
 */
package com.SoldeBex.ensemble.worker;

public interface WorkerParams {
    boolean isEnabled();

    void setEnabled(boolean newEnabled);

    double getScale();

    void setScale(double newScale);

    String getName();

    void setName(String newName);

    String getTitle();

    void setTitle(String newTitle);

    String getComment();

    void setComment(String newComment);

    double getWeight();

    void setWeight(double newWeight);

    String getUnits();

    void setUnits(String newComment);

}
