/*
 * Routes a finished Graph request to the like controller: the response error is stored in d first,
 * then a receives that error or, when it is null, the response.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.internal.LikeActionController;

public class LikeCompletionCallback implements GraphRequest.Callback {
  public final LikeActionController.a controller;

  public LikeCompletionCallback(LikeActionController.a controller) {
    this.controller = controller;
  }
  @Override
  public void onCompleted(GraphResponse response) {
    controller.d = response.getError();
    FacebookRequestError error = controller.d;
    if (error != null) {
      controller.a(error);
      return;
    }
    controller.a(response);
  }
}
