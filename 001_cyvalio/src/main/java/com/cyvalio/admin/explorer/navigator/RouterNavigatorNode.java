package com.cyvalio.admin.explorer.navigator;

import com.cyvalio.admin.mgmt.RouterContext;
import com.cyvalio.mgmt.RouterConfigInstance;

/**
 * A router in the navigator; its configurations are its children.
 */
public class RouterNavigatorNode extends EntityNavigatorNode
{
  RouterContext context = null;

  public RouterNavigatorNode(RouterContext context)
  {
    super(new RouterConfigInstance(context.getRouterName()), null);
    this.context = context;
  }

  public void close()
  {
    super.close();
    context.close();
  }
}
