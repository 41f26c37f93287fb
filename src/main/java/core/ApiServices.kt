package core

// Services that ServiceFactory creates lazily (types 0-3); callers only construct them.

/** API client handle. */
class ApiClient

/** Country filter handle. */
class CountryFilter

/** Cache of API responses. */
class ApiResponseCache

/** API configuration handle. */
class ApiConfig
