/*
 * Per-feature seat counter that holds a pool size and a used count in AtomicLongs, with remaining
 * seats derived as pool minus used. Checkout and release are synchronized, so their
 * check-then-update steps cannot interleave on the same instance. The plain setters are not
 * synchronized and overwrite values directly.
 */
package com.lorlanix.license.service.model;

import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.product.FeatureType;

import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * the cached feature model that will used to for quick access to usage data
 */
@Getter
@Setter
@ToString
public class CachedFeatureModel {

  private String code;
  private NalFeatureStatus nalFeatureStatus;
  protected FeatureType featureType;
  private AtomicLong usedCount;
  private AtomicLong poolCount;

  public CachedFeatureModel(String code, NalFeatureStatus nalFeatureStatus, FeatureType featureType, long usedCount, long poolCount) {
    this.code = code;
    this.nalFeatureStatus = nalFeatureStatus;
    this.featureType = featureType;
    this.usedCount = new AtomicLong(usedCount);
    this.poolCount = new AtomicLong(poolCount);
  }

  public CachedFeatureModel() {
    usedCount = new AtomicLong();
    poolCount = new AtomicLong();
  }

  public long getUsedCount() {
    return usedCount.get();
  }

  public long getPoolCount() {
    return poolCount.get();
  }
  /**
   * Returns the previous pool count, not the new one; setUsedCount below does the same.
   */
  public long setPoolCount(long poolCount) {
    return this.poolCount.getAndSet(poolCount);
  }

  public long setUsedCount(long usedCount) {
    return this.usedCount.getAndSet(usedCount);
  }

  /**
   * Goes negative if the pool is set below the used count, so pool 3 with used 5 gives -2.
   */
  public long getRemainingSeats() {
      return poolCount.get() - usedCount.get();
  }

  /**
   * With pool 10 and used 7, an amount of 3 succeeds and used becomes 10, while an amount of 4 is
   * refused and leaves used unchanged.
   */
  public synchronized boolean checkoutOutSeats(long amount) {
    if ((getRemainingSeats()) >= amount) {
      usedCount.getAndAdd(amount);
      return true;
    }
    return false;
  }

  /**
   * Refuses to take used below zero, so with used 2 a release of 3 returns false and nothing
   * changes.
   */
  public synchronized boolean releaseSeats(long amount) {
    if (usedCount.get() >= amount) {
      usedCount.addAndGet(-amount);
      return true;
    }
    return false;
  }
}
