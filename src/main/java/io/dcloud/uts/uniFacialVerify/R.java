package io.dcloud.uts.uniFacialVerify;

public final class R {

  private R() {
  }

}
