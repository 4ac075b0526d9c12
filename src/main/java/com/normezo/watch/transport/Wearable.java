package com.normezo.watch.transport;

public class Wearable
{
  /**
   * Both singletons are fetched once, when Wearable is first initialized.
   */
  public static final ChannelApi ChannelApi;
  public static final DataApi DataApi = com.normezo.watch.transport.DataApi.getInstance();
  
  // The fields share their types' names, so the types are referenced fully qualified.
  static
  {
    ChannelApi = com.normezo.watch.transport.ChannelApi.getInstance();
  }
}
