package unnamed

/**
 * Service holder that ServiceFactory creates lazily (type 7); callers only construct it.
 */
class ServiceHolder
