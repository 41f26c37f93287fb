package analytics

/** The PostHog client that captured replay events go to. */
typealias CaptureClient = com.posthog.PostHogInterface
